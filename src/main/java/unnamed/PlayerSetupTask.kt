package unnamed

import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.CoroutineScope

typealias PlayerRenderTask = PlayerSetupTask

typealias PlayerObserverTask = PlayerSetupTask

// The core's jobs on an initialized player; kind selects which one runs.
class PlayerSetupTask(
    @JvmField val core: MpvPlayerCore,
    @JvmField val player: MpvPlayer,
    completion: Any?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            // Startup: hardware decoding straight to the surface with direct render, else copied.
            0 -> core.setOption("hwdec", "mediacodec")
            2 -> core.setOption("hwdec", "mediacodec-copy")
            // Render tier: the demuxer budget of the memory tier.
            1 -> {
                val target = core.effectiveMemoryTier?.range ?: return Unit
                core.memoryTarget = target
                val budget = core.memoryBaseline ?: target
                core.memoryBaseline = budget
                DemuxerBudgetUpdate(core, budget, null, 1).invoke(scope)
            }
            // Property observation.
            6 -> for (name in listOf("pause", "eof-reached", "estimated-display-fps")) player.observeProperty(name)
            else -> throw IllegalArgumentException("PlayerSetupTask kind $kind")
        }
        return Unit
    }
}
