package unnamed;

import android.app.Activity;

// The video player plugin on the engine; it knows its activity and whether that is in picture in picture.
public final class VideoPlugin implements EnginePlugin {
    public Activity activity;
    public boolean inPictureInPicture;

    public VideoPlugin(Activity activity) {
        this.activity = activity;
    }
}
