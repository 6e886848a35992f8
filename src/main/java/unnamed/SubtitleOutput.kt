package unnamed

// The cues of one subtitle sample, with the time they count from.
abstract class SubtitleOutput : DecoderOutput() {
    @JvmField var subtitle: SubtitleData? = null
    @JvmField var offsetUs: Long = 0
}
