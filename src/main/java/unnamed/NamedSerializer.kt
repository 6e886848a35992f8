package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Writes a value as the Int that encode gives, and reads it back through decode.
class NamedSerializer<T>(serialName: String, private val encode: (T) -> Int, private val decode: (Int) -> T) : KSerializer<T> {
    override val descriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.INT)

    override fun serialize(encoder: Encoder, value: T) = encoder.encodeInt(encode(value))

    override fun deserialize(decoder: Decoder): T = decode(decoder.decodeInt())
}
