/*
 * Stand-in for com.bbflight.background_downloader.NotificationReceiver (outside code, not served):
 * the receiver of a download notification's buttons. The intent's action names the button and its
 * extras carry the task: cancel stops the task's work, resume brings the app up and enqueues the
 * task again. The receiver answers asynchronously and finishes the broadcast when done.
 */
package com.bbflight.background_downloader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.work.WorkManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.PrefsHelper
import unnamed.Task
import unnamed.TaskEnqueuer
import unnamed.TaskStatus
import unnamed.TaskWorker
import unnamed.handleNotificationAction
import unnamed.jsonDecoder
import unnamed.resumeTaskInActivity

class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras ?: return
        val taskId = extras.getString(KEY_TASK_ID) ?: return
        val result = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            try {
                handleNotificationAction(context, intent, extras, taskId, result)
            } catch (e: Exception) {
                Log.e("BackgroundDownloader", "Notification action for taskId $taskId failed: $e")
            }
        }
    }

    suspend fun handleAction(context: Context, intent: Intent, extras: Bundle, taskId: String) {
        val task = jsonDecoder.decodeFromString(Task.serializer(), extras.getString(KEY_TASK)!!)
        when (intent.action) {
            ACTION_CANCEL -> {
                WorkManager.getInstance(context).cancelAllWorkByTag(TaskEnqueuer.tag(taskId))
                TaskWorker.processStatusUpdate(task, TaskStatus.canceled, PrefsHelper.getPreferences(context),
                    null, null, null, null, null, null, context)
            }
            ACTION_RESUME -> {
                val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                resumeTaskInActivity(context, launch, taskId, task, extras.getString(KEY_CONFIG) ?: "")
            }
        }
    }

    fun attemptResume(context: Context, taskId: String, task: Task, notificationConfigJsonString: String) {
        TaskEnqueuer.enqueue(context, task, notificationConfigJsonString, null, null)
    }

    companion object {
        const val ACTION_CANCEL = "com.bbflight.background_downloader.cancel"
        const val ACTION_RESUME = "com.bbflight.background_downloader.resume"
        const val KEY_TASK_ID = "taskId"
        const val KEY_TASK = "task"
        const val KEY_CONFIG = "notificationConfig"
    }
}
