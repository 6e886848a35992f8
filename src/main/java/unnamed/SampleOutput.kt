package unnamed

// Takes the samples of one track: the bytes first, then their time, flags and size.
interface SampleOutput {
    // Reads length bytes from the reader's position on.
    fun sampleData(data: ByteReader, length: Int)

    fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int)
}
