/*
 * Applies video output settings to an mpv player: HDR surface options, custom decoder options, and
 * Dolby Vision choices resolved from the stream profile and player capabilities, which are logged
 * before being applied.
 */
package unnamed

import android.util.Log

object VideoOutputConfigurator {
    suspend fun configureHdr(player: MpvPlayerCore, format: String) {
        // Options go in order; an MpvException skips the rest but leaves earlier ones set, and is
        // only logged.
        try {
            player.setOption("android-surface-colorspace", "bt2020-pq")
            player.setOption("egl-output-format", format)
            player.setOption("target-trc", "pq")
            player.setOption("target-prim", "bt.2020")
        } catch (error: MpvException) {
            Log.w("MpvPlayerCore", "HDR GL surface not applied: ${error.message}")
        }
    }

    suspend fun applyValue(player: MpvPlayerCore, value: String): Any? {
        return player.applyValue(value)
    }

    suspend fun logDolbyVision(player: MpvPlayerCore, label: String) {
        val profile = player.profile
        val capabilities = player.config()
        // A null decoder is logged as none and tells resolve that no profile 5 decoder is active.
        val p5Decoder = DolbyVisionUtils.decoderForProfile(MpvPlayerCore.p5Decoders.value, 5)
        val options = DolbyVisionUtils.resolve(
            profile = profile,
            p7Mode = capabilities.p7Mode,
            availableDv = capabilities.availableDv,
            p5DecoderActive = p5Decoder != null
        )
        Log.i(
            "MpvPlayerCore",
            "$label (displayDV=${player.displayDv} " +
                "dvOutput=${if (player.dvOutput) "yes" else "no"} " +
                "profile=$profile " +
                "p5Decoder=${p5Decoder ?: "none"}" +
                ") -> dolby_vision=${if (options.dolbyVision) 1 else 0} " +
                "dv_p7_mode=${options.p7Mode}"
        )
        player.applyDolbyVision(options)
    }

    suspend fun applyCodecOptions(player: MpvPlayerCore, value: String?) {
        // Blank input such as "  " becomes null, clearing the custom options before they are
        // rebuilt into vd-lavc-o.
        val trimmed = value?.trim()?.takeIf { it.isNotEmpty() }
        player.codecState.customOptions = trimmed
        val options = player.codecState.buildOptions()
        player.setOption("vd-lavc-o", options)
    }
}
