package unnamed

import android.view.Surface
import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.CoroutineScope

// The write of a video output change: the window (when clearing) or the surface is attached, then
// the output is set ("null" clears it).
class VideoOutputUpdate(
    @JvmField val mpv: MpvPlayer?,
    @JvmField val safeSurface: Surface?,
    @JvmField val core: MpvPlayerCore,
    @JvmField val safeWindow: Surface?,
    @JvmField val capturedVo: String?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        (safeWindow ?: safeSurface)?.let { mpv?.attachSurface(it) }
        return VideoOutputConfigurator.applyValue(core, capturedVo ?: "null")
    }
}
