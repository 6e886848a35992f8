/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): tells whether the caller runs on the main (UI) thread. */
package io.sentry;

import android.os.Looper;

public final class ThreadChecker {
    public boolean c() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
