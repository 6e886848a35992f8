/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the level of a logged message, with the android.util.Log priority it logs at. */
package io.sentry;

import android.util.Log;

public enum SentryLevel {
    INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR);

    public final int priority;

    SentryLevel(int priority) {
        this.priority = priority;
    }
}
