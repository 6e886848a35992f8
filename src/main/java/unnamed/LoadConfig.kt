package unnamed

// A load request; it stays current while the core's currentRequestId is its id.
class LoadConfig(@JvmField val id: Long)
