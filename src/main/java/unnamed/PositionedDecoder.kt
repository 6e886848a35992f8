package unnamed

// A named decoder that is told where playback moves to.
interface PositionedDecoder {
    fun getName(): String

    fun onSeek(positionUs: Long)
}
