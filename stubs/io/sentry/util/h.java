/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): class availability checks. */
package io.sentry.util;

import io.sentry.ILogger;
import io.sentry.SentryLevel;

public final class h {
    private h() {
    }

    /** Whether the named class can be loaded; a missing class is logged. */
    public static boolean a(String className, ILogger logger) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            logger.log(SentryLevel.INFO, "Class not available: " + className, e);
            return false;
        }
    }
}
