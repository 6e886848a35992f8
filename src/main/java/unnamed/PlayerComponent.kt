package unnamed

// The stored data of one application context.
class PlayerComponent(@JvmField val delegate: PlayerData) {
    // Applies the transform to the stored snapshot; gives the new snapshot, or
    // COROUTINE_SUSPENDED and resumes the continuation with it later.
    fun update(transform: ForwardingBlock, continuation: SuspendContinuation): Any? =
        delegate.data.update(transform, null, null, continuation)
}
