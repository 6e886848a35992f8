/*
 * Stand-in for the error-reporting SDK (no served artifact): its shrunk precondition helpers.
 * Each throws with the given message, as Kotlin's error(), require() and checkNotNull do.
 */
package io.sentry;

public final class c {
    private c() {
    }

    public static void i(String message) {
        throw new IllegalStateException(message);
    }

    public static void k(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void l(String message) {
        throw new NullPointerException(message);
    }
}
