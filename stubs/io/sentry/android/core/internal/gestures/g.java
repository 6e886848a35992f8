/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the listener that traces user gestures; a is the transaction of the gesture under way. */
package io.sentry.android.core.internal.gestures;

import io.sentry.ITransaction;

public final class g {
    public volatile ITransaction a;
}
