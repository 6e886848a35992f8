/*
 * Checks that serializers from ProviderFactory encode enum values to the expected JSON and decode
 * them back. Also checks that TaskDownloadJob keeps its tracker receiver registered only while
 * some listener is tracked, and that each remover stops exactly one listener.
 */
package unnamed

import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import kotlinx.serialization.KSerializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadSerializersTest {
    @Suppress("UNCHECKED_CAST")
    private fun <T> roundTrip(serializer: Any?, value: T, json: String) {
        assertEquals(json, jsonDecoder.encodeToString(serializer as KSerializer<T>, value))
        assertEquals(value, jsonDecoder.decodeFromString(serializer, json))
    }

    @Test fun providedSerializersEncodeAndDecodeTheirTypes() {
        roundTrip(ProviderFactory(20).invoke(), TaskStatus.failed, "4")
        roundTrip(ProviderFactory(21).invoke(), Updates.progress, "2")
        roundTrip(ProviderFactory(24).invoke(), DirectoryConfig.temporary, "1")
    }

    @Test fun trackingStopsWhenTheLastListenerLeaves() {
        val context = RuntimeEnvironment.getApplication()
        val heard = mutableListOf<String>()
        val job = TaskDownloadJob(TaskDownloadJob.Tracker(context, IntentFilter("state")))
        val removeFirst = job.track(TaskDownloadRecord { heard += "first" })
        val removeSecond = job.track(TaskDownloadRecord { heard += "second" })
        fun send() = context.sendBroadcast(Intent("state")).also { shadowOf(Looper.getMainLooper()).idle() }
        send()
        // After the first remover runs, only the second listener hears the next broadcast.
        removeFirst()
        send()
        assertEquals(listOf("first", "second", "second"), heard)
        removeSecond()
        // Calling the same remover twice must be harmless. After the last listener leaves, the
        // tracker is no longer registered with the context.
        removeSecond()
        assertEquals(0, shadowOf(context).registeredReceivers.count { it.broadcastReceiver === job.tracker })
    }
}
