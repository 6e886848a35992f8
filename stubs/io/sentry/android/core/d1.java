/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the app start metrics; o is the start time of the first session seen, 0 until then. */
package io.sentry.android.core;

import java.util.concurrent.atomic.AtomicLong;

public final class d1 {
    public final AtomicLong o = new AtomicLong();
}
