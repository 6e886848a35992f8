package unnamed

// Collects the fields of an AudioFormatRequest.
class FormatBuilder {
    @JvmField var mimeType: String? = null
    @JvmField var channelCount: Int = 2
    @JvmField var sampleRate: Int = 48000
}
