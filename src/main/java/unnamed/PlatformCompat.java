package unnamed;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.view.View;

// API 26 calls of the activity and its views.
public final class PlatformCompat {
    // Flutter draws its own focus, so the platform's default focus highlight is turned off.
    public static void configureDecorView(View decorView) {
        decorView.setDefaultFocusHighlightEnabled(false);
    }

    public static boolean enterPictureInPicture(Activity activity, PictureInPictureParams params) {
        return activity.enterPictureInPictureMode(params);
    }
}
