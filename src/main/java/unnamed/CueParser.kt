package unnamed

// Reads the cues of one subtitle sample; reset drops what earlier samples left.
interface CueParser {
    @Throws(SubtitleDecodeError::class)
    fun parse(data: ByteArray, offset: Int, length: Int): SubtitleData

    fun reset()
}
