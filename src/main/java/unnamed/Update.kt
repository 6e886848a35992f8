package unnamed

// One change that an UpdateListener is told of.
class Update(@JvmField val value: Any?)
