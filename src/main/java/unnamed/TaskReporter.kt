/*
 * Runs one HTTP transfer for a TaskResumer on the background dispatcher. A 2xx response is
 * streamed by a TaskRunnerJob into a file named after the task in the app's files directory. A 404
 * maps to notFound, and any other status records a TaskError and yields failed. The shared
 * TransferState counts the bytes written, and onProgress stores that count under progress.<taskId>
 * for TaskBlock's periodic reports.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

// Runs a task's transfer into its file and keeps what goes wrong, and how far it got, for the updates.
class TaskReporter(private val runner: TaskResumer) {
    @JvmField val progress = TransferState()

    suspend fun execute(): TaskStatus = withContext(BackgroundDispatcher.INSTANCE) {
        val connection = runner.connection
        // For example, 206 streams like 200, while 500 records "HTTP status 500" with code 500.
        when (val code = connection.responseCode) {
            in 200..299 -> connection.inputStream.use { input ->
                FileOutputStream(File(runner.context.filesDir, runner.taskState.task().filename)).use { output ->
                    val job = TaskRunnerJob(runner.taskState, this@TaskReporter, input, ByteArray(8192), progress, output,
                        connection.contentLengthLong, null)
                    coroutineScope { suspendCoroutineUninterceptedOrReturn<Any?> { job.invoke(this, it) } } as TaskStatus
                }
            }
            404 -> TaskStatus.notFound
            else -> {
                runner.taskError = TaskError(FailureType.httpResponse, "HTTP status $code", code)
                TaskStatus.failed
            }
        }
    }

    fun onFailure(e: Exception) {
        // Code 0 marks a failure that has no HTTP status.
        runner.taskError = TaskError(FailureType.general, e.toString(), 0)
    }

    fun onProgress() = PrefsHelper.getPreferences(runner.context).edit()
        .putLong(PROGRESS + runner.taskState.taskId, progress.transferred).apply()

    companion object {
        const val PROGRESS = "progress."
    }
}
