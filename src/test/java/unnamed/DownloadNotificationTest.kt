/*
 * Tests NotificationReceiver in two ways. First, it resumes a task by starting the app's launch
 * activity and then scheduling work. Second, it handles a cancel broadcast, including one whose
 * handling throws. Scheduled work is counted by the tag that TaskEnqueuer.tag gives a task id. The
 * WorkManager delegate is cleared after each test so the next initialization starts fresh. The
 * broadcast helper waits on the receiver's pending result, so assertions run only after the
 * broadcast is finished.
 */
package unnamed

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.WorkManagerTestInitHelper
import com.bbflight.background_downloader.NotificationReceiver
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DownloadNotificationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val receiver = NotificationReceiver()
    private val task = Task("n1", "https://example.com/n1")

    @After fun tearDown() = WorkManagerImpl.setDelegate(null)

    /**
     * get() blocks until the tag query completes, so the count reflects all work enqueued so far.
     */
    private fun scheduled(taskId: String) = WorkManager.getInstance(context).getWorkInfosByTag(TaskEnqueuer.tag(taskId)).get().size

    @Test fun resumeStartsTheActivityWaitsAndResumes() = runTest {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        val launchIntent = Intent(Intent.ACTION_MAIN).setPackage(context.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val resume = launch { receiver.resumeTaskInActivity(context, launchIntent, "n1", task, "{}") }
        // At virtual time 2999 the activity has started but nothing is scheduled yet. Joining lets
        // virtual time run on until the resume finishes and exactly one work item exists.
        advanceTimeBy(2999)
        assertSame(launchIntent, shadowOf(context).nextStartedActivity)
        assertEquals(0, scheduled("n1"))
        resume.join()
        assertEquals(1, scheduled("n1"))
        // With checkActivities on, Robolectric throws for an intent nothing resolves. The call
        // still returns and schedules nothing for n2.
        shadowOf(context).checkActivities(true)
        receiver.resumeTaskInActivity(context, Intent("no.such.activity"), "n2", Task("n2", "u"), "{}")
        assertEquals(0, scheduled("n2"))
    }

    // Sends the action to the receiver, registered for this one broadcast, and waits until it finishes the broadcast.
    private fun broadcast(extras: Bundle) {
        context.registerReceiver(receiver, IntentFilter(NotificationReceiver.ACTION_CANCEL))
        context.sendBroadcast(Intent(NotificationReceiver.ACTION_CANCEL).putExtras(extras))
        shadowOf(Looper.getMainLooper()).idle()
        context.unregisterReceiver(receiver)
        // Its future completes when the receiver finishes the broadcast. A five-second timeout
        // keeps a hang from stalling the suite.
        val result = shadowOf(receiver).originalPendingResult
        Shadow.extract<ShadowBroadcastPendingResult>(result).future.get(5, TimeUnit.SECONDS)
    }

    @Test fun actionIsHandledAndTheBroadcastFinishedEvenWhenItThrows() {
        // Android creates the manifest's providers as the process starts, Robolectric on first use: WorkManager is the app's own.
        context.contentResolver.acquireContentProviderClient(context.packageName + ".androidx-startup")!!.close()
        // A full task payload is handled and leaves the stored status string 5 for n1.
        broadcast(Bundle().apply { putString(NotificationReceiver.KEY_TASK_ID, "n1"); putString(NotificationReceiver.KEY_TASK, jsonDecoder.encodeToString(Task.serializer(), task)) })
        assertEquals("5", PrefsHelper.getPreferences(context).getString(TaskWorker.STATUS + "n1", null))
        // An id with no task makes the handler throw, yet broadcast still returns because the
        // pending result is finished anyway.
        broadcast(Bundle().apply { putString(NotificationReceiver.KEY_TASK_ID, "n3") })
        // The throw reaches the receiver's log after the broadcast is finished: wait for that last step.
        val logged = { ShadowLog.getLogsForTag("BackgroundDownloader").any { it.msg.startsWith("Notification action for taskId n3 failed") } }
        // Polls up to 500 times at 10 ms, about five seconds in all, until the failure line is
        // logged.
        repeat(500) { if (!logged()) Thread.sleep(10) }
        assertTrue(logged())
    }
}
