package unnamed

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

object TaskEnqueuer {
    const val KEY_TASK = "task"
    const val KEY_META = "metaData"

    @JvmStatic fun tag(taskId: String) = "taskId=$taskId"

    /**
     * Schedules the task's worker, which runs once the device has a network. False when the work
     * could not be scheduled. Resume data is not used: a task starts from its first byte.
     */
    @JvmStatic fun enqueue(context: Context, task: Task, metaData: String?, resumeData: String?, plugin: BackgroundDownloaderPlugin?): Boolean =
        try {
            val data = Data.Builder()
                .putString(KEY_TASK, jsonDecoder.encodeToString(Task.serializer(), task))
                .putString(KEY_META, metaData)
                .build()
            val request = OneTimeWorkRequest.Builder(TaskWorker::class.java)
                .setInputData(data)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .addTag(tag(task.taskId))
                .build()
            WorkManager.getInstance(context).enqueue(request)
            true
        } catch (e: Exception) {
            Log.e("BackgroundDownloader", "Could not enqueue taskId ${task.taskId}: $e")
            false
        }
}
