package unnamed

import android.media.AudioFormat

object MimeUtils {
    private val aliases = mapOf("audio/x-ac3" to "audio/ac3", "audio/x-eac3" to "audio/eac3", "audio/x-dts" to "audio/vnd.dts")

    private val encodings = mapOf(
        "audio/ac3" to AudioFormat.ENCODING_AC3,
        "audio/eac3" to AudioFormat.ENCODING_E_AC3,
        "audio/eac3-joc" to AudioFormat.ENCODING_E_AC3_JOC,
        "audio/ac4" to AudioFormat.ENCODING_AC4,
        "audio/vnd.dts" to AudioFormat.ENCODING_DTS,
        "audio/vnd.dts.hd" to AudioFormat.ENCODING_DTS_HD,
        "audio/true-hd" to AudioFormat.ENCODING_DOLBY_TRUEHD,
    )

    // Lowercases the type and maps its older aliases to the standard name.
    @JvmStatic fun normalize(mimeType: String): String = mimeType.lowercase().let { aliases[it] ?: it }

    // The bitstream encoding of a (normalized) audio type, null when it has none.
    @JvmStatic fun encodingOf(mimeType: String?): Int? = encodings[mimeType]
}
