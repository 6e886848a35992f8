package unnamed

import java.nio.ByteBuffer

// One sample to decode: its bytes, up to the limit, and its time.
open class DecoderInput {
    @JvmField var data: ByteBuffer? = null
    @JvmField var sampleTimeUs: Long = 0
}
