/*
 * Runs queued activity work by kind; kind 14 stores a startup phase string in the activity's
 * PhaseStore and answers the reply with whether it was stored.
 */
package unnamed;

import android.util.Log;

import com.beldevex.plezy.PlezyActivity;

import io.flutter.plugin.common.a;

// Activity work queued on the executor; kind selects it.
public final class ActivityTask implements Runnable {
    public final String value;
    public final a reply;
    public final PlezyActivity activity;
    public final int kind;

    public ActivityTask(String value, a reply, PlezyActivity activity, int kind) {
        this.value = value;
        this.reply = reply;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 14 is the only kind handled; any other value throws instead of doing nothing.
        if (kind != 14) throw new IllegalArgumentException("ActivityTask kind " + kind);
        // Stores the startup phase; the reply says whether it was stored.
        boolean stored = false;
        // A missing store or a failing update leaves stored false, and the reply is still sent.
        try {
            PhaseStore store = PlezyActivity.exitDiagnostics;
            stored = store != null && store.update(value);
        } catch (Throwable e) {
            Log.w("PlezyActivity", "Startup phase update failed");
        }
        if (reply != null) {
            // A failing reply is only logged.
            try {
                reply.c(stored);
            } catch (Throwable e) {
                Log.w("PlezyActivity", "Startup phase reply failed");
            }
        }
    }
}
