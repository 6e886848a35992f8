package unnamed

// An encoded audio format that a support query asks about.
class AudioFormatRequest(builder: FormatBuilder) {
    @JvmField val mimeType: String? = builder.mimeType
    @JvmField val channelCount: Int = builder.channelCount
    @JvmField val sampleRate: Int = builder.sampleRate
}
