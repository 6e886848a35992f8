package unnamed

// One Dolby Vision decoder of the device, with the profiles that it advertises for the type.
class DecoderInfo(
    @JvmField val name: String,
    @JvmField val mimeType: String,
    @JvmField val profiles: List<Int>,
    @JvmField val softwareOnly: Boolean,
)
