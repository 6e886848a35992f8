package unnamed

class DuplicateNameException(message: String) : kotlinx.serialization.SerializationException(message)
