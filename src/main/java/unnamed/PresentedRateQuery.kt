package unnamed

import kotlinx.coroutines.CoroutineScope

// Reads the rate at which frames reach the display; null while the player has none.
class PresentedRateQuery(@JvmField val core: MpvPlayerCore, completion: Any?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = core.mpv?.getProperty("estimated-display-fps")?.toFloatOrNull()
}
