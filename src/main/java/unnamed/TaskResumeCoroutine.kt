/*
 * Coroutine helpers that apply a video-output change to the player core, relaunch an activity to
 * resume a download task, and run a notification action. updateVideoOutput runs under
 * videoOutputMutex and drops stale requests by comparing newVo with _currentMpvVo, read under
 * lock. It then reports the outcome through postTransition.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bbflight.background_downloader.NotificationReceiver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun MpvPlayerCore.updateVideoOutput(newVo: String?)
{
    try {
        videoOutputMutex.withLock {
            if (isReleased) return@withLock
            // Nothing is written while the core is released or a transition is pending.
            if (pendingTransition != null) return@withLock

            // 指令过期检测：如果 newVo 和当前最新的 _currentMpvVo 不一致，说明有更新的指令
            val currentVo = synchronized(lock) { _currentMpvVo }
            if (currentVo != newVo) return@withLock
            // The value already applied last time needs no second write.
            if (currentVo == lastVo) return@withLock

            val activeMpv = mpv
            val safeSurface = surface?.takeIf { it.isValid }
            // A pending window is used only when output is being switched off and the surface
            // still exists.
            val safeWindow = pendingWindow?.takeIf { it.isValid && currentVo == null && !surfaceDestroyed }

            // This returns before lastVo is updated, so a later call with the same value tries
            // again.
            if (activeMpv != null && currentVo == null && !surfaceDestroyed && videoOutputTarget != null && safeWindow == null) {
                return@withLock
            }

            // 发送写入请求
            applyVideoOutput(
                activeMpv,
                VideoOutputUpdate(
                    mpv = activeMpv,
                    safeSurface = safeSurface,
                    core = this,
                    safeWindow = safeWindow,
                    capturedVo = currentVo,
                ),
            )

            // 写入后，再更新 lastVo 并解绑
            lastVo = currentVo
            // lastVo is recorded even without a player, so the same value is not reapplied once
            // one appears.
            if (activeMpv == null) return@withLock
            setVideoEnabled(activeMpv, currentVo != null)
            detachSurface(activeMpv, keepStoppedOnApply = true)
            // Surfaces are released only when output is turned off.
            if (currentVo == null) {
                releaseSurfaces(keepStoppedOnApply = true)
            }
        }

        // 切换结束后发出通知
        postTransition(TransitionState.None)
    }
    catch (e: CancellationException) {
        // Cancellation is only logged, and no Failed state is posted.
        if (LogUtils.DEBUG) Log.d("MpvPlayerCore", "Canceled vo transition write")
    }
    catch (e: Exception) {
        postTransition(TransitionState.Failed(e))
    }
}

internal suspend fun NotificationReceiver.resumeTaskInActivity(
    context: Context,
    intent: Intent,
    taskId: String,
    task: Task,
    notificationConfigJsonString: String,
) {
    try {
        context.startActivity(intent)

        // Wait before attempting to resume the task
        delay(3000)
        attemptResume(context, taskId, task, notificationConfigJsonString)
    }
    catch (e: ActivityNotFoundException) {
        Log.e(
            "BackgroundDownloader", "When resuming taskId $taskId, could not find" +
            " activity to launch for package ${context.packageName}", e
        )
    }
    catch (e: SecurityException) {
        Log.e(
            "BackgroundDownloader", "When resuming taskId $taskId, SecurityException starting" +
            " activity: ${e.message}", e
        )
    }
    catch (e: Exception) {
        // Failures from startActivity or attemptResume are logged and not rethrown.
        Log.e(
            "BackgroundDownloader", "Exception resuming taskId $taskId: ${e.message}", e
        )
    }
}

internal suspend fun NotificationReceiver.handleNotificationAction(
    context: Context,
    intent: Intent,
    extras: Bundle,
    taskId: String,
    result: BroadcastReceiver.PendingResult,
) {
    try {
        handleAction(context, intent, extras, taskId)
    } finally {
        // finish runs in finally so the broadcast's pending result is released even when
        // handleAction throws.
        result.finish()
    }
}
