package unnamed

import android.util.Log

/**
 * Closed captions (CEA-608/708) carried in video SEI messages, as ATSC A/53 user data: registered
 * ITU-T T.35 payloads (type 4) from the United States (0xB5), from ATSC with the "GA94"
 * identifier or from DirecTV, of user data type 3.
 */
object CaptionUtil {
    fun consume(timeUs: Long, buffer: ByteReader, outputs: Array<SampleOutput>) {
        while (buffer.bytesLeft() > 1) {
            val type = readSeiValue(buffer)
            val size = readSeiValue(buffer)
            var next = buffer.position + size
            if (size < 0 || size > buffer.bytesLeft()) {
                Log.w("CaptionUtil", "Skipping the rest of a malformed SEI message")
                next = buffer.limit
            } else if (type == 4 && size >= 8) {
                val country = buffer.readByte()
                val provider = buffer.readShort()
                val userId = if (provider == 0x31) buffer.readInt() else 0
                val userDataType = buffer.readByte()
                if (provider == 0x2F) buffer.skip(1)
                if (country == 0xB5 && userDataType == 3 && (provider == 0x2F || provider == 0x31 && userId == 0x47413934)) {
                    consumeCcData(timeUs, buffer, outputs)
                }
            }
            buffer.position = next
        }
    }

    // The cc_data() structure: a flags byte with the count of three-byte pairs, one reserved
    // byte, then the pairs, written to every output as one key-frame sample.
    fun consumeCcData(timeUs: Long, buffer: ByteReader, outputs: Array<SampleOutput>) {
        val flags = buffer.readByte()
        if (flags and 0x40 == 0) return
        val length = (flags and 0x1F) * 3
        buffer.skip(1)
        val start = buffer.position
        for (output in outputs) {
            buffer.position = start
            output.sampleData(buffer, length)
            output.sampleMetadata(timeUs, 1, length, 0)
        }
    }

    // A type or size: bytes of 255 add up until one below it ends the value; -1 if the data ends.
    private fun readSeiValue(buffer: ByteReader): Int {
        var value = 0
        do {
            if (buffer.bytesLeft() == 0) return -1
            val next = buffer.readByte()
            value += next
        } while (next == 0xFF)
        return value
    }
}
