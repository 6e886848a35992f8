/*
 * Tests enqueueTasks and BackgroundDownloadLoop against a plugin whose channel uses a Semaphore
 * messenger. The messenger's sentToDart list records each message, so replies can be fed back
 * through its callbacks. Stored task statuses are read through TaskStoreHolder.query over
 * PrefsHelper preferences, and scheduled work is counted by tag. The static holdingQueue and the
 * WorkManager delegate are reset after each test because both outlive a test instance.
 */
package unnamed

import android.app.Activity
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.WorkManagerTestInitHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EnqueueTasksTest {
    private val context = RuntimeEnvironment.getApplication().also { WorkManagerTestInitHelper.initializeTestWorkManager(it) }
    private val messenger = Semaphore()
    private val plugin = BackgroundDownloaderPlugin(context, MethodChannel(messenger, "downloader"))

    @After fun tearDown() {
        BackgroundDownloaderPlugin.holdingQueue = null
        WorkManagerImpl.setDelegate(null)
    }

    private fun scheduled(taskId: String) = WorkManager.getInstance(context).getWorkInfosByTag(TaskEnqueuer.tag(taskId)).get().size

    private fun statuses() = TaskStoreHolder.query(PrefsHelper.getPreferences(context), true, StoreParams(TaskWorker.STATUS, TaskStatus.serializer()))

    @Test fun enqueuesTasksInOrderAndRejectsBadUrls() = runTest {
        val tasks = """[{"taskId":"a","url":"https://example.com/a"},{"taskId":"b","url":"no url"},
            {"taskId":"c","url":"https://example.com/%zz"},{"taskId":"d","url":"https://example.com/d"}]"""
        // Four tasks with two notification configs go in. The result keeps task order, b and c are
        // rejected for their URLs (one has no scheme, the other a bad percent escape), and only a
        // and d get a status and scheduled work.
        val flags = enqueueTasks(plugin, MethodCall("enqueueTasks", listOf(tasks, """[{"title":"A"},null]""")))
        assertEquals(listOf(true, false, false, true), flags)
        assertEquals(mapOf("a" to TaskStatus.enqueued, "d" to TaskStatus.enqueued), statuses())
        assertEquals(listOf(1, 0, 1), listOf(scheduled("a"), scheduled("b"), scheduled("d")))
        // Notification JSON that cannot be parsed makes the whole call return an empty list.
        assertEquals(emptyList<Boolean>(), enqueueTasks(plugin, MethodCall("enqueueTasks", listOf(tasks, "{"))))
        BackgroundDownloaderPlugin.holdingQueue = MediaPlayerHolder.Queue()
        val queued = """[{"taskId":"q","url":"https://example.com/q","x":1}]"""
        // With a holding queue set, the task is logged as added to it, and one work item is still
        // scheduled. The extra field x is tolerated.
        assertEquals(listOf(true), enqueueTasks(plugin, MethodCall("enqueueTasks", listOf(queued, "[]"))))
        assertTrue(ShadowLog.getLogsForTag("BackgroundDownloader").any { it.msg.endsWith("id q to the HoldingQueue") })
        assertEquals(1, scheduled("q"))
    }

    @Test fun intentIsRetriedWithBackoffUntilHandled() = runTest {
        // A test Main dispatcher on the same scheduler makes delays advance virtual time instead
        // of real time.
        Dispatchers.setMain(StandardTestDispatcher(testScheduler))
        try {
            // With no host activity, the loop returns after 3100 ms of virtual time without
            // sending anything.
            BackgroundDownloadLoop(plugin, "tap", 7)
            assertEquals(3100, currentTime)
            assertEquals(0, messenger.sentToDart.size)
            plugin.host = Robolectric.buildActivity(Activity::class.java).get()
            val loop = launch { BackgroundDownloadLoop(plugin, "tap", 7) }
            runCurrent()
            // A reply of false leads to a resend 100 ms later, and true ends the loop. Both sends
            // carry the argument 7, and the clock ends 100 past the 3100 it started from.
            messenger.sentToDart[0].callback.c(false)
            advanceTimeBy(100)
            runCurrent()
            messenger.sentToDart[1].callback.c(true)
            loop.join()
            assertEquals(3200, currentTime)
            assertEquals(listOf(7, 7), messenger.sentToDart.map { it.arguments })
        } finally {
            Dispatchers.resetMain()
        }
    }
}
