package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer

// A map from names to values.
class SerializerHolder<V>(value: KSerializer<V>) : KSerializer<Map<String, V>> by MapSerializer(TextSerializer, value)
