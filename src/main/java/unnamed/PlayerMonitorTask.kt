/*
 * Runs one of seven player tasks, chosen by kind when an instance is invoked as a coroutine block.
 * The tasks reapply an option, refresh, refresh under a timeout through a kind-2 instance, run a
 * ScopedTask on the IO dispatcher, sample the presented rate once, or keep raising the memory
 * baseline towards its target. Every task reads or writes state on the shared MpvPlayerCore. The
 * rate is read through the player's request gate, and each memory step is handed on as a launched
 * demuxer budget request.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Monitoring and housekeeping tasks of a player; [kind] selects which one
 * runs when this is invoked.
 */
class TaskRunnerCoroutine(
    private val player: MpvPlayerCore,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        when (kind) {
            0 -> computeHdrPeak()
            1 -> refreshFirst()
            2 -> refreshSecond()
            3 -> refreshWithTimeout()
            4 -> runOnDispatcher()
            5 -> watchPresentedRate()
            else -> watchMemory()
        }

    suspend fun computeHdrPeak() = player.reapplyOption("hdr-compute-peak")

    suspend fun refreshFirst() = player.refresh()

    suspend fun refreshSecond() = player.refresh()

    // Gives up on the refresh after six seconds.
    suspend fun refreshWithTimeout() =
        withTimeoutOrNull(6_000L, TaskRunnerCoroutine(player, 2))

    suspend fun runOnDispatcher() {
        withContext(Dispatchers.IO, ScopedTask(player, null, 14))
    }

    suspend fun watchPresentedRate() {
        delay(600L)
        // The player may have ended during the 600 ms delay, so this is checked after the delay
        // rather than before it.
        if (player.shuttingDown || player.ended) return
        val rate: Float
        try {
            rate = (player.requestGate.execute("presented rate", PresentedRateQuery(player, null)) as Number)
                .toFloat()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("MpvPlayerCore", "Presented rate unreadable", e)
            return
        }
        // Shutdown can begin while the gated request runs, so it is checked again before the rate
        // is published.
        if (!player.shuttingDown) {
            player.presentedRate.update(rate)
        }
    }

    /**
     * While playing, raises the demuxer budget one step towards the target
     * whenever free memory covers four times the extra bytes.
     */
    suspend fun watchMemory() {
        // The loop wakes every 30 s but acts only once 60 s have passed since lastMemoryCheck.
        // That field is set only on success, so a step that free memory cannot yet cover is
        // retried on the next wake.
        delay(30_000L)
        while (true) {
            if (!player.active || player.shuttingDown) {
                return
            }
            val now = SystemClock.elapsedRealtime()
            if (now - player.lastMemoryCheck >= 60_000L) {
                // A missing baseline or target, or no field left to raise, ends the watcher for
                // good, because these use return rather than continue.
                val baseline = player.memoryBaseline ?: return
                val target = player.memoryTarget ?: return
                val recovered = when {
                    // Start is raised before end. With ranges [64, 128], a baseline start of 32
                    // and a target start of 128, the first start above 32 is 64, so the new start
                    // is min(64, 128) = 64.
                    baseline.start < target.start -> {
                        // Step to the next known range, never past the target.
                        val rung = MemoryRange.ranges
                            .firstOrNull { it.start > baseline.start }
                            ?: target
                        baseline.copy(start = minOf(rung.start, target.start))
                    }
                    baseline.end < target.end -> baseline.copy(end = target.end)
                    else -> null
                } ?: return
                val activityManager =
                    player.context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val info = activityManager?.let { manager ->
                    ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
                }
                if (info != null && !info.lowMemory) {
                    // A threshold of zero or less falls back to 268,435,456.
                    val threshold = if (info.threshold <= 0L) 268_435_456L else info.threshold
                    // For example, if start grows from 32 to 64 and end stays the same, extra is
                    // (64 − 32) × 4 = 128, which must fit within the free memory above the
                    // threshold.
                    val extra = (recovered.start + recovered.end - (baseline.start + baseline.end)) * 4L
                    if (info.availMem - threshold >= extra) {
                        player.memoryBaseline = recovered
                        player.lastMemoryCheck = now
                        val message =
                            "memory recovered (" +
                                "${info.availMem / 1_048_576L}MB free, " +
                                "threshold ${info.threshold / 1_048_576L}MB): " +
                                MpvPlayerCore.describe(recovered)
                        Log.i("MpvPlayerCore", message)
                        player.appendLog("info", "memory", message)
                        // The budget update is launched and not awaited, so the loop goes straight
                        // on to its next delay.
                        player.launchRequest("demuxer budget", DemuxerBudgetUpdate(player, recovered, null, 1))
                    }
                }
            }
            delay(30_000L)
        }
    }
}
