/*
 * Serializes Int values by handing every call to the built-in Int serializer of
 * kotlinx.serialization.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object ValueSerializer : KSerializer<Int> by Int.serializer()
