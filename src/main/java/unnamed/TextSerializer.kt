/*
 * The kotlinx String serializer as a named object, used for SerializerHolder's map keys.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object TextSerializer : KSerializer<String> by String.serializer()
