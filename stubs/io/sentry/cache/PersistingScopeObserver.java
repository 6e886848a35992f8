/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): keeps the scope in files of the cache folder; f is that folder's name. */
package io.sentry.cache;

import io.sentry.SentryOptions;

public final class PersistingScopeObserver {
    public static final String f = ".scope-cache";

    public final SentryOptions a;

    public PersistingScopeObserver(SentryOptions a) {
        this.a = a;
    }
}
