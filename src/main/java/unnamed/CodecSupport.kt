package unnamed

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.util.Log
import com.beldevex.plezy.exoplayer.DoviBridge

// Looks up the device's video decoders.
object CodecSupport {
    @JvmField val dolbyVisionTypes: Set<String> = DoviBridge.SUPPORTED_MIME_TYPES

    // The device's Dolby Vision decoders, listed once (ProviderFactory case 9).
    @JvmField val dolbyVisionDecodersLazy = LazyValue(ProviderFactory(9))

    /**
     * The first decoder of the type whose capabilities pass the filter (any decoder without one).
     * A decoder whose capability query fails is skipped. The mask records the arguments that the
     * caller left at their defaults.
     */
    @JvmStatic fun findDecoder(support: CodecSupport, mimeType: String, filter: ProfileFilter?, mask: Int): MediaCodecInfo? =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.firstOrNull { info ->
            !info.isEncoder && info.supportedTypes.any { type ->
                type.equals(mimeType, ignoreCase = true) && (filter == null || try {
                    filter.accepts(info.getCapabilitiesForType(type))
                } catch (e: IllegalArgumentException) {
                    Log.w("MediaCodecQuery", "Failed to query ${info.name} capabilities for $type", e)
                    false
                })
            }
        }
}
