package unnamed

// Stores value under key in the values being edited.
class KeyValueBlock(@JvmField val key: DataKey, @JvmField val value: Any?, completion: Any?) : (MutableMap<DataKey, Any?>) -> Unit {
    override fun invoke(values: MutableMap<DataKey, Any?>) {
        values[key] = value
    }
}
