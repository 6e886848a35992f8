package unnamed

// The stored values at one moment; a change makes a new snapshot.
data class DataSnapshot(@JvmField val values: Map<DataKey, Any?>) {
    fun valueOf(key: DataKey): Any? = values[key]
}
