package unnamed

import kotlinx.serialization.SerializationException

object JsonNamesSupport {
    // A descriptor's names are looked up by its serial name, which must not be blank.
    @JvmStatic fun checkNaming(json: xt0, descriptor: SerialDescriptorArray) {
        if (descriptor.serialName.isBlank()) throw SerializationException("Blank serial names are prohibited")
    }
}
