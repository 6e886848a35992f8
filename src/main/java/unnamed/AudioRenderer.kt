package unnamed

import android.content.Context
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build

/**
 * What the current audio route plays as a bitstream. From API 29 the platform is asked about each
 * format ([encodings] is null); below, the HDMI plug broadcast lists the sink's encodings and
 * channel count.
 */
class AudioRenderer(private val encodings: IntArray?, private val maxChannels: Int) {

    // The encoding and channel mask that the format passes through as, or null when it can't.
    fun querySupport(format: AudioFormatRequest, attrs: AudioAttrs): Pair<Int, Int>? {
        val encoding = MimeUtils.encodingOf(format.mimeType) ?: return null
        val mask = AudioFormats.channelMask(format.channelCount)
        val supported = if (encodings == null) {
            mask != 0 && AudioTrack.isDirectPlaybackSupported(
                AudioFormats.createFormat(encoding, format.sampleRate, mask),
                AudioAttributesFactory(attrs.contentType).create())
        } else {
            encoding in encodings && format.channelCount <= maxChannels
        }
        return if (supported) Pair(encoding, mask) else null
    }

    companion object {
        // Stereo PCM only: what a route that reports nothing is taken to play.
        @JvmField val defaultSink = AudioRenderer(intArrayOf(AudioFormat.ENCODING_PCM_16BIT), 2)

        @JvmStatic fun create(context: Context, attrs: AudioAttrs, device: AudioDeviceInfo?, fallback: AudioRenderer): AudioRenderer {
            if (Build.VERSION.SDK_INT >= 29) return AudioRenderer(null, 0)
            val plug = context.registerReceiver(null, IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG))
            if (plug == null || plug.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) return fallback
            return AudioRenderer(plug.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS) ?: IntArray(0),
                plug.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2))
        }
    }
}
