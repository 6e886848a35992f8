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
            // Read before the report, so that the last report comes after the end.
            val ended = signal.isCompleted
            reporter.onProgress()
            if (ended) break
            withTimeoutOrNull(500) { signal.join() }
        }
        else -> throw IllegalArgumentException("TaskBlock kind $kind")
    }
}
