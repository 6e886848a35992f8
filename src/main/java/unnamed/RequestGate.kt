package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Admits named requests, queues them for [GateTask] and tracks them until they
 * finish. Admission is decided atomically under [lock]; once a failure is
 * recorded, every later request fails fast with it.
 */
class RequestGate(
    val timeoutMillis: Long = 6_000L,
    val retryEnabled: Boolean = true,
    private val onFailure: (Exception) -> Unit = CallbackFunction(6),
) {
    val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    val channel = Channel<TimerSource>(Int.MAX_VALUE)
    val pending = linkedSetOf<TimerSource>()
    val lock = Any()
    var failure: Exception? = null
        private set

    init {
        mainScope.launch(block = GateTask(this, null, 6))
    }

    /**
     * Records [cause] exactly once. Admission closes, the calling request and
     * every request still pending are cancelled with [cause], and — when
     * [callingRequest] is given — [onFailure] runs. Returns whether this call
     * recorded the failure.
     */
    fun fail(cause: Exception, callingRequest: TimerSource?): Boolean {
        val cancelled = synchronized(lock) {
            // Only the first failure is recorded. A calling request that has already finished
            // cannot record one, so a late error after its result is set is ignored.
            if (failure != null || callingRequest != null && !callingRequest.isPending()) return false
            failure = cause
            // Closing under the same lock as admission means execute never sends on a closed
            // channel without seeing failure first.
            channel.close()
            val snapshot = pending.filter { it === callingRequest || it.isPending() }
            pending.clear()
            snapshot
        }
        // The callback and the cancellations run outside the lock, so they may call back into this
        // gate without deadlocking.
        if (callingRequest != null) {
            onFailure(cause)
        }
        for (request in cancelled) {
            request.cancel(cause)
        }
        ioScope.cancel()
        return true
    }

    /**
     * Queues [block] as a tracked request named [name] and waits for its
     * result. A cancelled caller cancels its still pending request.
     */
    suspend fun <T> execute(name: String, block: suspend CoroutineScope.() -> T): T {
        val request = TimerSource(name, block)
        synchronized(lock) {
            failure?.let { throw it }
            pending += request
            // The capacity is Int.MAX_VALUE, so trySend fails only on a closed channel. Closing
            // happens only under this lock after failure is set, so this check should always hold.
            check(!channel.trySend(request).isClosed)
        }
        try {
            @Suppress("UNCHECKED_CAST")
            return request.result.await() as T
        } catch (cause: CancellationException) {
            // A request that already completed keeps its result. Only one still waiting is
            // cancelled along with its caller.
            if (request.isPending()) {
                request.cancel(cause)
            }
            throw cause
        }
    }
}
