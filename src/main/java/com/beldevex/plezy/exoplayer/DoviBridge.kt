package com.beldevex.plezy.exoplayer

import android.os.Build
import unnamed.CapabilityProbe
import unnamed.DoviDecoder
import unnamed.LazyValue

/**
 * Dolby Vision support of the device. The native dovi_bridge library is optional: whether it loads
 * is checked on each probe, and the decoder list comes from the platform codec list.
 */
object DoviBridge {
    @JvmField val SUPPORTED_MIME_TYPES: Set<String> = setOf("video/dolby-vision")

    // The device's decoders of those types (CapabilityProbe case 21), listed once.
    @JvmField val decoderList = LazyValue(CapabilityProbe(21))

    // Whether the native bridge can be used: its library loads and a decoder is there for it.
    @JvmStatic fun probe(): Boolean =
        CapabilityProbe(19).invoke() as Boolean && CapabilityProbe(22).invoke() as Boolean

    // The decoders for the log, each as name[type: profile/level, ...], or "none".
    @JvmStatic fun decoderSummary(): String = decoders().joinToString("; ") { decoder ->
        decoder.name + "[" + decoder.mimeType + ": " + decoder.levels.joinToString { "${it.profile}/${it.level}" } + "]"
    }.ifEmpty { "none" }

    // Whether the platform knows the profile constant (it exists from Android version minSdk on)
    // and a decoder advertises the profile.
    @JvmStatic fun supportsProfile(profile: Int, minSdk: Int): Boolean =
        Build.VERSION.SDK_INT >= minSdk && decoders().any { decoder -> decoder.levels.any { it.profile == profile } }

    @Suppress("UNCHECKED_CAST")
    private fun decoders(): List<DoviDecoder> = decoderList.value as List<DoviDecoder>
}
