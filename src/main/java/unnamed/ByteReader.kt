package unnamed

// Reads unsigned big-endian values from a byte array up to limit, moving position on.
class ByteReader @JvmOverloads constructor(@JvmField val data: ByteArray, @JvmField var limit: Int = data.size) {
    @JvmField var position: Int = 0

    fun bytesLeft(): Int = limit - position

    fun skip(count: Int) {
        position += count
    }

    fun readByte(): Int = data[position++].toInt() and 0xFF

    fun readShort(): Int = (readByte() shl 8) or readByte()

    fun readInt(): Int = (readShort() shl 16) or readShort()

    fun readLong(): Long = (readInt().toLong() shl 32) or (readInt().toLong() and 0xFFFFFFFFL)
}

// The caption readers' name for the same reader.
typealias ParsableBytes = ByteReader
