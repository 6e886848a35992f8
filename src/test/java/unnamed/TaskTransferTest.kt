/*
 * Robolectric tests that run runTaskJob on a TaskResumer wrapping a fake HttpURLConnection. They
 * check the returned TaskStatus, the file written under filesDir and named by the task id, the
 * status and progress kept in the preferences, and the recorded taskError. run blocks the test
 * thread until the job ends, so each assertion sees the final state.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TaskTransferTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = PrefsHelper.getPreferences(context)

    // A null body fails to connect.
    private class Response(val code: Int, val length: Long, val body: (() -> InputStream)?) : HttpURLConnection(URL("https://example.com/f")) {
        // Set by disconnect, so a test can check that the job released the connection.
        var disconnected = false
        override fun disconnect() { disconnected = true }
        override fun usingProxy() = false
        override fun connect() {}
        override fun getResponseCode() = if (body == null) throw IOException("refused") else code
        override fun getInputStream() = body!!()
        override fun getContentLengthLong() = length
    }

    /**
     * The length is the char count, which equals the byte count only for single-byte text such as
     * the ASCII used here.
     */
    private fun body(text: String) = Response(200, text.length.toLong()) { ByteArrayInputStream(text.toByteArray()) }

    private fun runner(id: String, connection: Response) = TaskResumer(TransferTask(Task(id, "https://example.com/f")), context, connection)

    /**
     * coroutineScope gives runTaskJob a scope and returns only after any children it launched have
     * finished.
     */
    private fun run(runner: TaskResumer) = runBlocking { coroutineScope { runTaskJob(runner, runner.connection) } }

    @Test fun runTaskJobTransfersWhileHelpersRunAndStopsThem() {
        // The first read waits until the thread that ran the job's label 0 has left it, suspended in its
        // await; label 1 and the joins then run on resume.
        var owner: Thread? = null
        val connection = Response(200, 5) {
            owner = Thread.currentThread()
            object : ByteArrayInputStream("hello".toByteArray()) {
                override fun read(b: ByteArray, off: Int, len: Int): Int {
                    // Only the first read waits, while pos is still 0; it spins as long as the
                    // thread that opened the body still has a TaskRunnerJob frame on its stack.
                    while (pos == 0 && owner!!.stackTrace.any { it.className == TaskRunnerJob::class.java.name }) Thread.sleep(1)
                    return super.read(b, off, len)
                }
            }
        }
        assertEquals(TaskStatus.complete, run(runner("t1", connection)))
        assertEquals("hello", File(context.filesDir, "t1").readText())
        assertTrue(connection.disconnected)
        assertEquals("1", prefs.getString(TaskWorker.STATUS + "t1", null))
        // A null body makes getResponseCode throw IOException, which the job reports as failed
        // with a general error instead of rethrowing.
        val failing = runner("t2", Response(200, 0, null))
        assertEquals(TaskStatus.failed, run(failing))
        assertEquals(FailureType.general, failing.taskError!!.type)
    }

    @Test fun taskRunnerJobReportsProgressAndFailures() {
        assertEquals(TaskStatus.complete, run(runner("p1", body("x".repeat(20000)))))
        assertEquals(20000L, prefs.getLong(TaskReporter.PROGRESS + "p1", 0))
        // This body declares 10 bytes but delivers 3, so the job fails with a message naming 3 of
        // 10, and progress keeps the 3 bytes read.
        val short = runner("p2", Response(200, 10) { ByteArrayInputStream("abc".toByteArray()) })
        assertEquals(TaskStatus.failed, run(short))
        assertTrue(short.taskError!!.description.contains("ended after 3 of 10"))
        assertEquals(3L, prefs.getLong(TaskReporter.PROGRESS + "p2", 0))
    }

    @Test fun taskRunnerJobRethrowsAThrowable() {
        // AssertionError is an Error, not an Exception: unlike the IOException case, it leaves run
        // unchanged and no taskError is recorded. The length -1 gives no content length.
        val broken = runner("e1", Response(200, -1) { object : InputStream() { override fun read() = throw AssertionError("disk") } })
        assertEquals("disk", assertThrows(AssertionError::class.java) { run(broken) }.message)
        assertNull(broken.taskError)
    }
}
