package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.coroutineScope

// Runs one task: fetches its URL into the app's files and reports the status that it ends in.
class TaskWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        val task = jsonDecoder.decodeFromString(Task.serializer(), inputData.getString(TaskEnqueuer.KEY_TASK)!!)
        val connection = URL(task.url).openConnection() as HttpURLConnection
        val runner = TaskResumer(TransferTask(task), applicationContext, connection)
        val status = coroutineScope { runTaskJob(runner, connection) }
        processStatusUpdate(task, status, PrefsHelper.getPreferences(applicationContext), runner.taskError,
            null, null, null, null, null, applicationContext)
        return Result.success()
    }

    companion object {
        /**
         * Stores the task's latest status, and its error when there is one, where the Dart side
         * reads them (see [TaskStoreHolder]). The response details are not kept.
         */
        @JvmStatic fun processStatusUpdate(
            task: Task,
            status: TaskStatus,
            prefs: SharedPreferences,
            taskError: TaskError?,
            responseBody: String?,
            responseHeaders: Map<String, String>?,
            responseStatusCode: Int?,
            mimeType: String?,
            charSet: String?,
            context: Context,
        ) {
            val editor = prefs.edit().putString(STATUS + task.taskId, jsonDecoder.encodeToString(TaskStatus.serializer(), status))
            if (taskError != null) editor.putString(ERROR + task.taskId, taskError.description)
            editor.apply()
        }

        const val STATUS = "status."
        const val ERROR = "error."
    }
}
