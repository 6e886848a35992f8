/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the SDK's entry point, holding the current scope and its options. */
package io.sentry;

public final class Sentry {
    private static final Scope current = new Scope(new SentryOptions());

    private Sentry() {
    }

    public static Scope getCurrentScopes() {
        return current;
    }
}
