package unnamed

// Takes the bytes of a unit that belongs to one sample time.
interface TimedBufferConsumer {
    fun consume(timeUs: Long, buffer: ParsableBytes)
}
