package unnamed

import android.util.Log
import java.net.HttpURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch

/**
 * Runs the task while two helper jobs run alongside it. Both helpers are
 * cancelled and awaited once the task has finished, failed or thrown.
 */
internal suspend fun CoroutineScope.runTaskJob(runner: TaskResumer, connection: HttpURLConnection): TaskStatus {
    val task = runner.taskState
    // Declared before try so the finally block cancels only helpers that were actually launched; a
    // throw before launch leaves them null.
    var monitorJob: Job? = null
    var callbackJob: Job? = null
    try {
        monitorJob = launch {
            runner.MonitorTasksComponent(connection)
        }
        callbackJob = launch {
            runner.callOnUrl()
        }
        // The finally block still runs after this return, so both helpers stop before the caller
        // sees the status.
        return runner.executor.execute()
    } catch (e: Exception) {
        Log.i("TaskRunner", "Exception for taskId ${task.task().taskId}: $e")
        runner.taskError = TaskError(FailureType.general, "Exception for taskId ${task.task().taskId}: $e", 2)
        return TaskStatus.failed
    } finally {
        monitorJob?.cancelAndJoin()
        callbackJob?.cancelAndJoin()
    }
}
