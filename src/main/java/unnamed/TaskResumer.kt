package unnamed

import android.content.Context
import java.net.HttpURLConnection
import kotlinx.coroutines.awaitCancellation

// One run of a task's transfer with the helpers that runTaskJob starts beside it.
class TaskResumer(
    @JvmField val taskState: TransferTask,
    @JvmField val context: Context,
    @JvmField val connection: HttpURLConnection,
) {
    @JvmField var taskError: TaskError? = null
    @JvmField val executor = TaskReporter(this)

    // Disconnects once the run stops, so that a read blocked on the connection ends too.
    suspend fun MonitorTasksComponent(connection: HttpURLConnection) {
        try {
            awaitCancellation()
        } finally {
            connection.disconnect()
        }
    }

    // Tells the Dart side that the task's URL is being fetched.
    fun callOnUrl() = TaskWorker.processStatusUpdate(taskState.task(), TaskStatus.running,
        PrefsHelper.getPreferences(context), null, null, null, null, null, null, context)
}
