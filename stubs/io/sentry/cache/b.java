/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): cache folders. */
package io.sentry.cache;

import io.sentry.SentryOptions;

import java.io.File;

public final class b {
    private b() {
    }

    /** The named folder inside the cache folder, made if missing; null without a cache folder. */
    public static File b(String name, SentryOptions options) {
        if (options.cacheDirPath == null) {
            return null;
        }
        File dir = new File(options.cacheDirPath, name);
        dir.mkdirs();
        return dir;
    }
}
