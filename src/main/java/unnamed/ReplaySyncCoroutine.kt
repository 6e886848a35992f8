/*
 * Loads the repository for two keys. When a config is given, the load happens only while that
 * config's id is still the current request. The suspending loadMutex serializes loads, and
 * stateLock guards the id and readiness check.
 */
package unnamed

suspend fun ReplaySyncCoroutine(
    initialConfig: LoadConfig?,
    initialRepository: MpvPlayerCore,
    initialKeyOne: String,
    initialKeyTwo: String,
    initialFlag: Boolean?,
    initialState: ReplaySegmentState,
) {
    if (initialConfig == null) {
        initialRepository.load(initialKeyOne, initialKeyTwo)
        return
    }

    val lock = initialRepository.loadMutex
    lock.lock()
    try {
        val monitor = initialRepository.stateLock
        synchronized(monitor) {
            val isActive = initialRepository.currentRequestId == initialConfig.id
            // A request that is current and already ready, with the flag false, sets the state to
            // true and skips the load.
            if (isActive && initialFlag == false && initialRepository.isReady) {
                initialState.value = true
                return
            }
            // A request that has been replaced loads nothing.
            if (!isActive) {
                return
            }
        }

        initialRepository.load(initialKeyOne, initialKeyTwo)
    } finally {
        lock.unlock()
    }
}
