package unnamed;

import android.media.AudioManager;

// API 28 calls of AudioManager.
public final class AudioCompat {
    // The lowest volume index of the music stream.
    public static int getStreamMinVolume(AudioManager audioManager) {
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }
}
