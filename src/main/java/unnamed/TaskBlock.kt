package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * A job beside a transfer; kind selects it: 5 reports the transfer's progress every half second
 * and once more when the signal is completed, then ends.
 */
class TaskBlock(
    private val reporter: TaskReporter,
    task: TransferTask,
    private val signal: CompletableDeferred<Any?>,
    completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = when (kind) {
        5 -> while (true) {
            reporter.onProgress()
            if (signal.isCompleted) break
            withTimeoutOrNull(500) { signal.join() }
        }
        else -> throw IllegalArgumentException("TaskBlock kind $kind")
    }
}
