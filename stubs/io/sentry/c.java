/*
 * Stand-in for the error-reporting SDK (no served artifact): its shrunk reporting helpers. Each
 * reports the message to the log as an error and returns, so the caller goes on with its fallback.
 */
package io.sentry;

import android.util.Log;

public final class c {
    private c() {
    }

    public static void i(String message) {
        Log.e("Sentry", message);
    }

    public static void k(String message) {
        Log.e("Sentry", message);
    }

    public static void l(String message) {
        Log.e("Sentry", message);
    }
}
