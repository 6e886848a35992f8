/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the envelope cache and its options. */
package io.sentry.cache;

import io.sentry.SentryOptions;

public final class a {
    public final SentryOptions o;

    public a(SentryOptions o) {
        this.o = o;
    }
}
