package unnamed

// Computes its value once, on the first getValue, under a lock.
class LazyValue(initializer: () -> Any?) : Lazy<Any?> by lazy(initializer)
