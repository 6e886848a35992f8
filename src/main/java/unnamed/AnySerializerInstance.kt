package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

// Any JSON value.
object AnySerializerInstance : KSerializer<JsonElement> by JsonElement.serializer()
