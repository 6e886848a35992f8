package unnamed

// The name of one stored value.
data class DataKey(val name: String)
