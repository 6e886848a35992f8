package unnamed

// A subtitle output that goes back to the decoder that owns it on release.
class ReturnableOutput(private val owner: BufferDecoder) : SubtitleOutput() {
    override fun release() {
        subtitle = null
        owner.releaseOutputBuffer(this)
    }
}
