package unnamed;

import android.app.PictureInPictureParams;

// API 31 calls of PictureInPictureParams.Builder.
public final class PipParamsCompat {
    public static void setAutoEnterEnabled(PictureInPictureParams.Builder builder, Boolean enabled) {
        builder.setAutoEnterEnabled(enabled);
    }
}
