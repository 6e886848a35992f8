package unnamed

// An object to synchronize on.
class LockToken(@JvmField val kind: Int)
