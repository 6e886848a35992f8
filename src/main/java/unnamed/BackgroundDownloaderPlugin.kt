package unnamed

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CompletableDeferred

/**
 * The download plugin: its channel to the Dart side and the activity that hosts the engine while
 * one is attached. When a holding queue is set, tasks go to it instead of straight to the enqueuer.
 */
class BackgroundDownloaderPlugin(
    @JvmField val applicationContext: Context,
    @JvmField val channel: MethodChannel,
) : EnginePlugin {
    @JvmField var host: Activity? = null

    // Hands an intent's action on to the Dart side; result gets true once Dart has handled it.
    fun handleIntent(action: String, id: Int, result: CompletableDeferred<Boolean>) {
        channel.invokeMethod(action, id, object : io.flutter.plugin.common.a {
            override fun a() {
                result.complete(false)
            }

            override fun b(details: Any?, code: String?, message: String?) {
                result.complete(false)
            }

            override fun c(value: Any?) {
                result.complete(value == true)
            }
        })
    }

    companion object {
        @JvmField var holdingQueue: MediaPlayerHolder.Queue? = null
    }
}
