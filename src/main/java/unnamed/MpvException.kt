package unnamed

// A call that the native player refused.
class MpvException(message: String) : Exception(message)
