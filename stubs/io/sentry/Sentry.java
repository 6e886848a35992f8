/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the SDK's entry point, holding the current scope and its options. */
package io.sentry;

public final class Sentry {
    private static volatile Scope current = new Scope(new SentryOptions());

    private Sentry() {
    }

    public static Scope getCurrentScopes() {
        return current;
    }

    /** Starts the SDK with the given options: a fresh scope holds them. */
    public static void init(SentryOptions options) {
        current = new Scope(options);
    }
}
