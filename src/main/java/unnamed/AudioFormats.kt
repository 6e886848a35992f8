package unnamed

import android.content.Context
import android.media.AudioFormat
import android.media.AudioTrack

// Platform audio formats for the passthrough probes.
object AudioFormats {
    @JvmStatic fun createFormat(encoding: Int, sampleRate: Int, channelMask: Int): AudioFormat =
        AudioFormat.Builder().setEncoding(encoding).setSampleRate(sampleRate).setChannelMask(channelMask).build()

    // Whether the output plays the format directly, for movie content (API 29+).
    @JvmStatic fun isSupported(format: AudioFormat): Boolean =
        AudioTrack.isDirectPlaybackSupported(format, AudioAttributesFactory(3).create())

    // The output mask for a channel count (1 to 8 channels), 0 when there is none.
    @JvmStatic fun channelMask(channelCount: Int): Int =
        intArrayOf(0, 4, 12, 28, 204, 220, 252, 1276, 6396).getOrElse(channelCount) { 0 }

    // Whether the current audio route takes DTS-HD as a stereo 48 kHz bitstream.
    @JvmStatic fun supportsDtsHd(context: Context): Boolean {
        val attrs = AudioAttrs(3)
        val builder = FormatBuilder()
        builder.mimeType = "audio/vnd.dts.hd"
        builder.channelCount = 2
        builder.sampleRate = 48000
        return AudioRenderer.create(context, attrs, null, AudioRenderer.defaultSink)
            .querySupport(AudioFormatRequest(builder), attrs) != null
    }
}
