package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

// The frame that holds the activity's content and takes the window insets.
public final class InsetsFrame extends FrameLayout {
    public InsetsFrame(Context context) {
        super(context);
    }
}
