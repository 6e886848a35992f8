/*
 * Asks the plugin to handle a download action on the main thread, retrying until it reports
 * success or five tries pass.
 */
package unnamed

import android.util.Log
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Retries handling an intent on the main thread, up to 5 attempts with exponential backoff.
suspend fun BackgroundDownloadLoop(plugin: BackgroundDownloaderPlugin, action: String, id: Int) {
    var attempt = 0
    var handled = false
    while (attempt < 5 && !handled) {
        val ref = plugin.host
        if (ref != null) {
            try {
                val result = CompletableDeferred<Boolean>()
                withContext(Dispatchers.Main) {
                    plugin.handleIntent(action, id, result)
                }
                // Suspends until handleIntent completes the deferred; a null host, false or an
                // exception counts as failure.
                handled = result.await()
            } catch (e: Exception) {
                Log.v("BackgroundDownloader", "Exception in handleIntent: $e")
            }
        }
        if (!handled) {
            // Waits 100, 200, 400, 800, then 1600 ms, even after the last try.
            Delays.wait(100L shl attempt)
            attempt++
        }
    }
}
