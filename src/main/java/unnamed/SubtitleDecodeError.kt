/*
 * A DecoderError subtype for subtitles, carrying a message and a cause.
 */
package unnamed

class SubtitleDecodeError(message: String?, cause: Throwable?) : DecoderError(message, cause)
