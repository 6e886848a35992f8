package unnamed

// Holds the callback that a result goes to, or null when nobody waits for it.
class ResultHolder(@JvmField val callback: ResultCallback<Any?>?)
