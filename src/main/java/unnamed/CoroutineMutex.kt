package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class CoroutineMutex(name: String) {
    val mutex = Mutex()
    val semaphore = PermitCounter(8)
    val runner = CoroutineRunner(RunnerArgs(2, null, 1), 2)

    suspend fun <T> withLock(action: suspend () -> T): T =
        mutex.withLock { action() }

    // Runs the action whether or not the lock could be taken; releases it only if it was.
    suspend fun <T> withTryLock(action: suspend (Boolean) -> T): T {
        // tryLock never suspends, and the action still runs when the lock is held elsewhere, so it
        // must check the flag.
        val locked = mutex.tryLock()
        try {
            return action(locked)
        } finally {
            if (locked) {
                mutex.unlock()
            }
        }
    }

    /**
     * Throws if semaphore.value is not an AtomicInteger.
     */
    fun availablePermits(): Int? = (semaphore.value as AtomicInteger).get()
}
