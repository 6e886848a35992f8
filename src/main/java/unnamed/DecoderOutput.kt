package unnamed

// A decoded result for one sample; released back to its decoder once read.
abstract class DecoderOutput {
    @JvmField var timeUs: Long = 0
    @JvmField var shouldBeSkipped: Boolean = false

    abstract fun release()
}
