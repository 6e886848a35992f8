package unnamed

// A subtitle sample; offsetUs is where its cue times count from (Long.MAX_VALUE: the sample time).
class SubtitleInput : DecoderInput() {
    @JvmField var offsetUs: Long = Long.MAX_VALUE
}
