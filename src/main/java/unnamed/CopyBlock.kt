package unnamed

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * The copy job of a transfer: copies input to output until the end, or until the signal is
 * completed elsewhere or the job is cancelled, then completes the signal with complete, or with
 * what was thrown. A body shorter than its announced length (-1: unknown) fails.
 */
class CopyBlock(
    private val input: InputStream,
    private val buffer: ByteArray,
    private val signal: CompletableDeferred<Any?>,
    private val progress: TransferState,
    private val output: OutputStream,
    reporter: TaskReporter,
    private val task: TransferTask,
    private val length: Long,
    completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            while (!signal.isCompleted && scope.isActive) {
                val read = input.read(buffer)
                if (read < 0) break
                output.write(buffer, 0, read)
                progress.transferred += read
            }
            output.flush()
            if (length >= 0 && progress.transferred < length && !signal.isCompleted && scope.isActive) {
                throw IOException("Body of taskId ${task.taskId} ended after ${progress.transferred} of $length bytes")
            }
            signal.complete(TaskStatus.complete)
        } catch (e: Throwable) {
            signal.completeExceptionally(e)
        }
    }
}
