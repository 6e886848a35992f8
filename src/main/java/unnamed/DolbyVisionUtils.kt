package unnamed

object DolbyVisionUtils {
    // What the output offers: the profile 7 mode and whether Dolby Vision reaches the display.
    data class Capabilities(@JvmField val p7Mode: String, @JvmField val availableDv: Boolean)

    // The decoder options chosen for a stream.
    data class Options(@JvmField val dolbyVision: Boolean, @JvmField val p7Mode: String)

    // The name of the first decoder listing Dolby Vision profile n (codec profile bit 1 shl n).
    @JvmStatic fun decoderForProfile(decoders: List<*>, profile: Int): String? =
        decoders.filterIsInstance<DecoderInfo>().firstOrNull { (1 shl profile) in it.profiles }?.name

    /**
     * Profile 5 has no HDR10 base layer, so it plays as Dolby Vision only through a profile 5
     * decoder; other profiles use Dolby Vision when the output carries it.
     */
    @JvmStatic fun resolve(profile: Int?, p7Mode: String, availableDv: Boolean, p5DecoderActive: Boolean) =
        Options(if (profile == 5) p5DecoderActive else availableDv, p7Mode)
}
