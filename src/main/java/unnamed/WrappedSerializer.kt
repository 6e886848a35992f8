package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

// The value or null.
class WrappedSerializer<T : Any>(value: KSerializer<T>) : KSerializer<T?> by value.nullable
