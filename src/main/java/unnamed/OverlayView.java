package unnamed;

import android.content.Context;
import android.view.View;

// A transparent view above the Flutter view; it draws nothing and takes no touches or focus.
public final class OverlayView extends View {
    public OverlayView(Context context) {
        super(context);
        setFocusable(false);
    }
}
