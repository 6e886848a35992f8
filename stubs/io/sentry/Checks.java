/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): argument checks; failArgument is io.sentry.c.k under another name. */
package io.sentry;

public final class Checks {
    private Checks() {
    }

    public static void failArgument(String message) {
        c.k(message);
    }
}
