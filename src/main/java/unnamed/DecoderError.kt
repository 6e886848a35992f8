/*
 * The checked error that a BufferDecoder's decode returns and queueInputBuffer throws.
 */
package unnamed

open class DecoderError(message: String?, cause: Throwable?) : Exception(message, cause)
