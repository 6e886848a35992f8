/*
 * Gives a memory range to the player as its demuxer cache limits.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

// Sets the demuxer budget of range on the player.
class DemuxerBudgetUpdate(
    @JvmField val core: MpvPlayerCore,
    @JvmField val range: MemoryRange,
    completion: Any?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        // The range's start sets the forward limit and its end the backward one, both as decimal
        // strings.
        core.setOption("demuxer-max-bytes", range.start.toString())
        core.setOption("demuxer-max-back-bytes", range.end.toString())
        return Unit
    }
}
