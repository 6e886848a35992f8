package unnamed

// Two values; MapUtils.mapOf reads them as key and value.
data class ValuePair(@JvmField val first: Any?, @JvmField val second: Any?)
