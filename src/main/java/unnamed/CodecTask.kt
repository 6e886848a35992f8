package unnamed

// Work that a codec adapter runs for its caller.
fun interface CodecTask {
    fun run()
}
