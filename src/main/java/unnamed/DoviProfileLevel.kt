package unnamed

// A Dolby Vision profile and level pair that a decoder advertises.
data class DoviProfileLevel(@JvmField val profile: Int, @JvmField val level: Int)
