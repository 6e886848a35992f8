package unnamed

// Told of a codec adapter's buffers and format changes; CodecAdapter only hands it on.
interface CodecCallback
