package unnamed

import android.media.AudioAttributes

// Platform attributes for media playback of one content type (3 is CONTENT_TYPE_MOVIE).
class AudioAttributesFactory(@JvmField val contentType: Int) {
    fun create(): AudioAttributes =
        AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(contentType).build()
}
