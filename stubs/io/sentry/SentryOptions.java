/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the SDK's options. The logger logs through android.util.Log. */
package io.sentry;

import android.util.Log;

public class SentryOptions extends a3 {
    public ILogger logger = (level, error, format, args) -> Log.println(level.priority, "Sentry",
            (args.length == 0 ? format : String.format(format, args))
                    + (error == null ? "" : "\n" + Log.getStackTraceString(error)));
    public long maxAttachmentSize = 20 * 1024 * 1024;
    public int maxBreadcrumbs = 100;
    /** Folder the SDK caches to; null when nothing may be written. */
    public String cacheDirPath;
    public final JsonSerializer serializer = new JsonSerializer();
    public final ThreadChecker threadChecker = new ThreadChecker();
    public final SentryFeedbackOptions feedbackOptions = new SentryFeedbackOptions();
}
