package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// A named request of a RequestGate: its block, its result, and the job that runs it.
class TimerSource(@JvmField val name: String, @JvmField val block: suspend CoroutineScope.() -> Any?) {
    @JvmField val result = CompletableDeferred<Any?>()
    @Volatile @JvmField var job: Job? = null

    fun isPending(): Boolean = !result.isCompleted

    // Ends the request with cause and stops its block if it is running.
    fun cancel(cause: Exception) {
        result.completeExceptionally(cause)
        job?.cancel(cause as? java.util.concurrent.CancellationException ?: java.util.concurrent.CancellationException(cause.message).apply { initCause(cause) })
    }
}
