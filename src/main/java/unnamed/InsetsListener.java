package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.WindowInsets;

// Keeps the content clear of the system bars: their insets become the frame's padding, except in
// picture in picture, where the content fills the window.
public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final Activity activity;

    public InsetsListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        if (activity.isInPictureInPictureMode()) {
            view.setPadding(0, 0, 0, 0);
        } else {
            view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        }
        return insets.consumeSystemWindowInsets();
    }
}
