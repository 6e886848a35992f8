package unnamed

// How an input buffer is encrypted; CodecAdapter only hands it on.
class BufferCryptoInfo
