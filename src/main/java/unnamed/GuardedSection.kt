package unnamed

// Work that runs while its caller holds the store's guard.
fun interface GuardedSection<T> {
    fun execute(): T
}
