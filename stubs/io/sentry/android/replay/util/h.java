/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a named background task; a failure is logged with the task's name. */
package io.sentry.android.replay.util;

import android.util.Log;

public final class h implements Runnable {
    private final Runnable task;
    private final String name;

    public h(Runnable task, String name) {
        this.task = task;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            Log.e("Sentry", "Failed to execute task " + name, e);
        }
    }
}
