package unnamed

import android.media.MediaCodecInfo

// Passes a decoder's capabilities when they advertise one of the profiles. The mask records the
// arguments that the caller left at their defaults.
class ProfileFilter(private val profiles: IntArray, @Suppress("UNUSED_PARAMETER") mask: Int) {
    fun accepts(capabilities: MediaCodecInfo.CodecCapabilities): Boolean =
        capabilities.profileLevels.any { it.profile in profiles }
}
