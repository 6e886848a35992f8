package unnamed

import java.nio.ByteBuffer

/**
 * A decoder with a fixed set of input and output buffers, made at construction, one for each slot
 * of the arrays. A queued input is decoded at once into a free output; after a flush the next
 * decode starts from a reset state.
 */
abstract class BufferDecoder(inputs: Array<out DecoderInput?>, outputs: Array<out DecoderOutput?>) {
    private val freeInputs = ArrayDeque<DecoderInput>()
    private val freeOutputs = ArrayDeque<DecoderOutput>()
    private var resetPending = false

    init {
        repeat(inputs.size) { freeInputs.add(createInputBuffer()) }
        repeat(outputs.size) { freeOutputs.add(createOutputBuffer()) }
    }

    // Gives each input buffer room for this many bytes.
    fun setInitialInputBufferSize(size: Int) {
        for (input in freeInputs) input.data = ByteBuffer.allocate(size)
    }

    // A free input buffer to fill, or null while all are queued.
    fun dequeueInputBuffer(): DecoderInput? = freeInputs.removeFirstOrNull()

    // Decodes the filled input into a free output and gives it; the input is free again after.
    @Throws(DecoderError::class)
    fun queueInputBuffer(input: DecoderInput): DecoderOutput {
        val output = freeOutputs.removeFirstOrNull() ?: throw IllegalStateException("No free output buffer")
        val error = try {
            decode(input, output, resetPending)
        } catch (e: RuntimeException) {
            createUnexpectedDecodeException(e)
        }
        resetPending = false
        input.data?.clear()
        freeInputs.add(input)
        if (error != null) {
            freeOutputs.add(output)
            throw error
        }
        return output
    }

    fun flush() {
        resetPending = true
    }

    fun releaseOutputBuffer(output: DecoderOutput) {
        freeOutputs.add(output)
    }

    abstract fun createInputBuffer(): DecoderInput

    abstract fun createOutputBuffer(): DecoderOutput

    abstract fun createUnexpectedDecodeException(t: Throwable): DecoderError

    // Gives the error instead of throwing it; reset asks the decoder to drop its state first.
    abstract fun decode(input: DecoderInput, output: DecoderOutput, reset: Boolean): DecoderError?
}
