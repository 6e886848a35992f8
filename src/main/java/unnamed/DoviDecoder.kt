package unnamed

// A decoder of a Dolby Vision type, with the profile levels that it advertises.
data class DoviDecoder(@JvmField val name: String, @JvmField val mimeType: String, @JvmField val levels: List<DoviProfileLevel>)
