/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the provider that times the app start; t is the uptime when it loaded. */
package io.sentry.android.core;

import android.os.SystemClock;

public final class SentryPerformanceProvider {
    public static final long t = SystemClock.uptimeMillis();

    private SentryPerformanceProvider() {
    }
}
