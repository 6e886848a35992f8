/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the converter of the scope cache's values, built from the observer. */
package io.sentry;

import io.sentry.cache.PersistingScopeObserver;

public final class r0 {
    public r0(PersistingScopeObserver observer) {
    }
}
