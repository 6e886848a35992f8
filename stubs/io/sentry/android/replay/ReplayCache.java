/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the folder that keeps a replay's frame files. */
package io.sentry.android.replay;

import java.io.File;

public final class ReplayCache {
    public final File dir;

    public ReplayCache(File dir) {
        this.dir = dir;
    }

    /** Deletes the named frame's file. */
    public void h(String name) {
        new File(dir, name).delete();
    }
}
