package unnamed

import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.CoroutineScope

// The native init: creates the player, sets the fps override and the tier's demuxer budget, and
// initializes it; the core then holds it as mpv.
class PlayerInitFlow(
    @JvmField val core: MpvPlayerCore,
    @JvmField val fps: String?,
    @JvmField val tier: HeapTier?,
    completion: Any?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): MpvPlayer {
        val player = core.nativePlayer
        player.create(core.context)
        fps?.let { core.setOption("display-fps-override", it) }
        tier?.let {
            core.setOption("demuxer-max-bytes", it.range.start.toString())
            core.setOption("demuxer-max-back-bytes", it.range.end.toString())
        }
        if (player.init() < 0) throw MpvException("mpv init failed")
        core.mpv = player
        return player
    }
}
