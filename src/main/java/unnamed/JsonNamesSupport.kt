package unnamed

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object JsonNamesSupport {
    // A descriptor's names are looked up by its serial name, which must not be blank.
    @JvmStatic fun checkNaming(json: Json, descriptor: SerialDescriptorArray) {
        if (descriptor.serialName.isBlank()) throw SerializationException("Blank serial names are prohibited")
    }
}
