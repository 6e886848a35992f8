package unnamed

import kotlinx.serialization.KSerializer

// Which stored entries TaskStoreHolder.query reads, and how their values are decoded.
class StoreParams(@JvmField val prefix: String, @JvmField val serializer: KSerializer<*>)
