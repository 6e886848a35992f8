package unnamed;

import android.view.View;

import com.beldevex.plezy.PlezyActivity;

// A task posted on a view; kind selects what it does.
public final class ViewTask implements Runnable {
    public final PlezyActivity activity;
    public final int kind;
    public final View view;

    public ViewTask(PlezyActivity activity, int kind, View view) {
        this.activity = activity;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17: {
                // Back on TV: the resume is handled once, and D-pad focus returns to the Flutter view.
                activity.pendingTvResume = false;
                View flutterView = activity.findViewById(FlutterHostActivity.FLUTTER_VIEW_ID);
                if (flutterView != null) flutterView.requestFocus();
                return;
            }
            default:
                throw new IllegalArgumentException("ViewTask kind " + kind);
        }
    }
}
