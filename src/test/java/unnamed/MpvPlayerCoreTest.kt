/*
 * Drives MpvPlayerCore against an MpvPlayer whose recorded options, properties, commands, observed
 * names and unsupported set are what the assertions read. Each test runs in runTest, with Main set
 * to a StandardTestDispatcher and work posted to the main looper run by idleMain. The tests cover
 * staged initialization, which the runner mutexes pause between steps, and resuming after an
 * interruption. They also cover video output changes, background monitor tasks, memory recovery
 * timing, the request gate's ordering, failure and cancellation rules, load requests, the decoder
 * option strings and the coroutine mutex. A new core is made before each test and released after
 * it.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import java.time.Duration
import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class MpvPlayerCoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val player = MpvPlayer()
    private lateinit var core: MpvPlayerCore

    @Before fun setUp() {
        // Coroutines bound for Main run only when the test scheduler advances, which keeps their
        // order under the test's control.
        Dispatchers.setMain(StandardTestDispatcher())
        core = MpvPlayerCore(context, player)
    }

    @After fun tearDown() {
        // The core is released before Main is reset, so any cleanup it posts still has a
        // dispatcher.
        core.release()
        Dispatchers.resetMain()
    }

    /**
     * Runs whatever has been posted to the main looper, such as availability callbacks and
     * transition updates.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    // Gives the core an initialized player without running the whole init.
    private fun ready(): MpvPlayer {
        player.create(context)
        player.init()
        // Assigning mpv directly skips initialize, so no properties are observed and no startup
        // job is made.
        core.mpv = player
        return player
    }

    @Test fun initializeRunsEveryStepAndReportsTrue() = runTest {
        var outcome: Boolean? = null
        // Each runner held by the test suspends the init at labels 1, 2 and 3 in turn.
        core.backgroundRunner.mutex.lock()
        // While backgroundRunner is held, the init suspends at its first label, and outcome stays
        // null even after the scheduler goes idle.
        val job = core.initialize { outcome = it }
        advanceUntilIdle()
        assertNull(outcome)
        // initRunner is taken before backgroundRunner is freed, so the init stops at the next
        // label.
        core.initRunner.mutex.lock()
        core.backgroundRunner.mutex.unlock()
        // Waits for the placeholder initialization and its IO hop.
        core.backgroundRunner.mutex.lock()
        // The player is not yet initialized, because that step waits for initRunner.
        assertFalse(player.initialized)
        core.initRunner.mutex.unlock()
        // An empty withLock returns only after the init has taken and released initRunner, which
        // proves the player step ran.
        core.initRunner.withLock { }
        assertTrue(player.initialized)
        assertNull(outcome)
        core.backgroundRunner.mutex.unlock()
        job.join()
        assertEquals(true, outcome)
        assertTrue(core.initialized)
        assertSame(player, core.mpv)
        assertTrue(player.initialized)
        // Exactly these three property names are observed, with none added.
        assertEquals(setOf("pause", "eof-reached", "estimated-display-fps"), player.observed)
        assertEquals(2, core.startupJob!!.kind)
        val listener = core.displayListener!!
        assertEquals(core.fpsOverride, player.properties["display-fps-override"])
        assertTrue(core.records.contains("info/step: initialize done"))
        // The tier is derived from the device's large memory class.
        assertSame(HeapTier.from(context.getSystemService(ActivityManager::class.java)!!.largeMemoryClass), core.memoryTier)
        // A second initialize keeps the same display listener rather than registering another one.
        core.initialize { }.join()
        assertSame(listener, core.displayListener)
    }

    @Test fun initializeReportsFalseOnPendingFailureOrThrow() = runTest {
        val outcomes = ArrayList<Boolean>()
        // With a failure already pending, initialize reports false and observes nothing.
        core.pendingFailure.set(IllegalStateException("gate failed"))
        core.initialize { outcomes += it }.join()
        assertTrue(player.observed.isEmpty())
        val light = MpvPlayerCore(context, MpvPlayer(), lightweight = true)
        // A lightweight core fails when display-fps-override is unsupported, and leaves its native
        // player uninitialized.
        light.nativePlayer.unsupported += "display-fps-override"
        light.initialize { outcomes += it }.join()
        assertEquals(listOf(false, false), outcomes)
        assertFalse(core.initialized || light.initialized)
        assertFalse(light.nativePlayer.initialized)
        light.release()
    }

    @Test fun autoResumeOnlyForCurrentPausedPlayback() = runTest {
        ready().setPaused(true)
        // A generation that is not the current one leaves playback paused.
        core.resumeAfterInterruption("call", core.playbackGeneration + 1).join()
        assertTrue(player.isPaused())
        core.resumeAfterInterruption("call", core.playbackGeneration).join()
        assertFalse(player.isPaused())
        // Without a player it resumes once through the command, after a stop not at all.
        core.mpv = null
        core.wasPlaying = true
        core.resumeAfterInterruption("focus", core.playbackGeneration).join()
        core.resumeAfterInterruption("focus", core.playbackGeneration).join()
        // Only the first resume sends "pause no". The second finds wasPlaying cleared.
        assertEquals(listOf(listOf("pause", "no")), player.commands)
        core.wasPlaying = true
        core.isStopped = true
        core.resumeAfterInterruption("focus", core.playbackGeneration).join()
        // Once stopped, a resume sends no command even with wasPlaying set.
        assertEquals(1, player.commands.size)
    }

    @Test fun videoOutputAppliedThenClearedWithWindow() = runTest {
        ready()
        core.surface = Surface(SurfaceTexture(1))
        // Setting a vo writes the option and turns video back on with vid set to auto.
        core.setVideoOutput("gpu").join()
        assertEquals("gpu", player.options["vo"])
        assertEquals("auto", player.properties["vid"])
        // The transition state is posted to the main looper, so it reads None only after idling.
        idleMain()
        assertSame(TransitionState.None, core.lastTransition)
        // A repeat is skipped.
        player.properties["vid"] = "x"
        core.setVideoOutput("gpu").join()
        assertEquals("x", player.properties["vid"])
        // Clearing waits for a valid window, then releases the surfaces.
        core.videoOutputTarget = Any()
        // With a target set but no window pending, clearing does nothing, and the last vo stays
        // gpu.
        core.setVideoOutput(null).join()
        assertEquals("gpu", core.lastVo)
        core.pendingWindow = Surface(SurfaceTexture(2))
        // With a window pending, clearing sets vo to null and vid to no, and drops the core's
        // surfaces and the player's surface.
        core.setVideoOutput(null).join()
        assertEquals("null", player.options["vo"])
        assertEquals("no", player.properties["vid"])
        assertNull(core.surface)
        assertNull(core.pendingWindow)
        assertNull(player.surface)
    }

    @Test fun videoOutputStaleSkippedAndFailurePosted() = runTest {
        ready()
        // The job is taken before the current vo changes, so when it runs it finds itself stale
        // and sets nothing.
        val stale = core.setVideoOutput("gpu")
        core._currentMpvVo = "gpu-next"
        stale.join()
        assertNull(player.options["vo"])
        player.unsupported += "vo"
        core.setVideoOutput("gpu").join()
        idleMain()
        assertTrue(core.lastTransition is TransitionState.Failed)
        // The error in the Failed transition is the same object as the pending failure.
        assertSame(core.pendingFailure.get(), (core.lastTransition as TransitionState.Failed).error)
    }

    @Test fun monitorTasksReapplyRefreshAndReadRate() = runTest {
        ready().properties["hdr-compute-peak"] = "auto"
        player.properties["estimated-display-fps"] = "59.94"
        // Task 0 copies the hdr-compute-peak property back as an option.
        core.launchTask("peak", TaskRunnerCoroutine(core, 0)).join()
        assertEquals("auto", player.options["hdr-compute-peak"])
        core.launchTask("refresh", TaskRunnerCoroutine(core, 3)).join()
        // Task 3 writes the core's fps override as the display-fps-override option.
        assertEquals(core.readFpsOverride(), player.options["display-fps-override"])
        val io = MpvPlayerCore(context, MpvPlayer())
        // Task 4 runs on a fresh core and leaves its native player with a nonzero handle.
        io.launchTask("io", TaskRunnerCoroutine(io, 4)).join()
        assertTrue(io.nativePlayer.handle != 0L)
        io.release()
        core.launchTask("rate", TaskRunnerCoroutine(core, 5)).join()
        // Task 5 parses "59.94" from estimated-display-fps into presentedRate.
        assertEquals(59.94f, core.presentedRate.value)
    }

    @Test fun memoryRecoveryStepsAtMostOnceAMinute() = runTest {
        ready().setPaused(false)
        val (low, mid, high) = MemoryRange.ranges
        core.memoryBaseline = low
        core.memoryTarget = high
        // The last check is set a minute back, so the first step is not held back by the
        // once-a-minute rule.
        core.lastMemoryCheck = SystemClock.elapsedRealtime() - 60_000L
        val memory = shadowOf(context.getSystemService(ActivityManager::class.java))
        // Above the 256 MiB fallback threshold: a byte short of four times the first step.
        memory.setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = ((256L + 4 * 32L) shl 20) - 1 })
        val watch = core.launchTask("memory", TaskRunnerCoroutine(core, 6))
        // Advances both the shadow clock and the coroutine clock, so elapsedRealtime and the
        // task's delays move together.
        fun pass(millis: Long) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis))
            advanceTimeBy(millis)
        }
        pass(31_000L)
        assertSame(low, core.memoryBaseline)
        // 512 MiB is enough for a step: the baseline's start moves to mid's start while its end
        // stays at low's end.
        memory.setMemoryInfo(ActivityManager.MemoryInfo().apply { availMem = (256L + 4 * 64L) shl 20 })
        pass(30_000L)
        assertEquals(mid.start, core.memoryBaseline!!.start)
        assertEquals(low.end, core.memoryBaseline!!.end)
        assertTrue(core.records.any { it.startsWith("info/memory: memory recovered") })
        // Memory covers the next step too, but it waits a minute after the last one.
        pass(30_000L)
        assertEquals(mid.start, core.memoryBaseline!!.start)
        pass(30_000L)
        assertEquals(high.start, core.memoryBaseline!!.start)
        // Stopping ends the watch loop at its next wake-up.
        core.isStopped = true
        pass(30_000L)
        assertTrue(watch.isCompleted)
    }

    @Test fun requestGateAnswersInOrderThenFailsOnce() = runTest {
        val gate = core.requestGate
        // Sequential requests return their own results in order and leave nothing queued.
        assertEquals(listOf(1, 2, 3), listOf(gate.execute("a") { 1 }, gate.execute("b") { 2 }, gate.execute("c") { 3 }))
        assertTrue(gate.pending.isEmpty())
        val blocked = CompletableDeferred<Unit>()
        val error = IllegalStateException("boom")
        val failing = async { runCatching { gate.execute("fail") { blocked.await(); throw error } } }
        val queued = async { runCatching { gate.execute("queued") { 3 } } }
        // Both requests are queued before the first is released, so the queued one is still
        // waiting when the failure happens.
        testScheduler.advanceUntilIdle()
        blocked.complete(Unit)
        assertSame(error, failing.await().exceptionOrNull())
        // The waiting request fails with the same error, and the core records that error as its
        // pending failure.
        assertSame(error, queued.await().exceptionOrNull())
        assertSame(error, core.pendingFailure.get())
        // After a failure, any new request fails at once with the stored error.
        assertSame(error, runCatching { gate.execute("late") { 4 } }.exceptionOrNull())
        // A second failure is refused, and the first error is kept.
        assertFalse(gate.fail(IllegalStateException("second"), null))
        assertSame(error, gate.failure)
    }

    @Test fun requestGateFailureWithoutCallerSkipsCallbackAndTimeoutFails() = runTest {
        var called = false
        val gate = RequestGate(timeoutMillis = 50L) { called = true }
        // A failure with no caller is accepted but does not run the callback.
        assertTrue(gate.fail(IllegalStateException("released"), null))
        assertFalse(called)
        val timed = RequestGate(timeoutMillis = 50L) { called = true }
        // The block never finishes, so the 50 ms timeout cancels it with
        // TimeoutCancellationException and runs the failure callback.
        val result = runCatching { timed.execute("slow") { awaitCancellation() } }
        assertTrue(result.exceptionOrNull() is TimeoutCancellationException)
        assertTrue(called)
    }

    @Test fun requestGateCancelledCallerCancelsItsRequest() = runTest {
        val gate = core.requestGate
        val started = CompletableDeferred<Unit>()
        val stopped = CompletableDeferred<Unit>()
        val caller = async {
            gate.execute("slow") {
                try { started.complete(Unit); awaitCancellation() } finally { stopped.complete(Unit) }
            }
        }
        testScheduler.advanceUntilIdle()
        started.await()
        // Cancelling the caller cancels its running block, whose finally completes stopped.
        caller.cancel()
        stopped.await()
        // Cancellation is not recorded as a gate failure, so the next request runs normally.
        assertNull(gate.failure)
        assertEquals(5, gate.execute("next") { 5 })
        assertTrue(gate.pending.isEmpty())
    }

    @Test fun loadSyncFollowsTheCurrentRequest() = runTest {
        val state = ReplaySegmentState()
        core.requestLoad(null, "a.mkv", "replace", null, state).join()
        // A null config loads at once as a single loadfile command.
        assertEquals(listOf("loadfile", "a.mkv", "replace"), player.commands.single())
        core.currentRequestId = 2L
        // With the current request id at 2, neither of these requests adds a command, and the
        // shared state ends up true.
        core.requestLoad(LoadConfig(1L), "b.mkv", "replace", null, state).join()
        core.requestLoad(LoadConfig(2L), "c.mkv", "replace", false, state).join()
        assertEquals(1, player.commands.size)
        assertTrue(state.value)
    }

    @Test fun videoOutputConfiguratorOptions() = runTest {
        ready().unsupported += "target-trc"
        // The HDR format is set as egl-output-format, while target-prim stays unset.
        core.configureHdr("rgba16f")
        assertEquals("rgba16f", player.options["egl-output-format"])
        assertNull(player.options["target-prim"])
        core.profile = 8
        core.displayDv = true
        core.dvOutput = true
        // Profile 8 with both Dolby Vision flags gives dolby_vision=1 and dv_p7_mode=auto in
        // vd-lavc-o.
        core.updateDolbyVision("dv")
        assertEquals("dolby_vision=1,dv_p7_mode=auto", player.options["vd-lavc-o"])
        // Custom options are trimmed and appended after the Dolby Vision options, separated by a
        // comma.
        core.setCodecOptions("  threads=4 ")
        assertEquals("dolby_vision=1,dv_p7_mode=auto,threads=4", player.options["vd-lavc-o"])
        // Blank options clear the custom part and restore the base string.
        core.setCodecOptions("  ")
        assertNull(core.codecState.customOptions)
        assertEquals("dolby_vision=1,dv_p7_mode=auto", player.options["vd-lavc-o"])
    }

    @Test fun dolbyVisionProfile5NeedsItsDecoder() {
        // The mask 1 shl 5 is 32, which marks profile 5. Profile 8 has no bit set, so no decoder
        // is found for it.
        val decoders = listOf(DecoderInfo("c2.dv.decoder", "video/dolby-vision", listOf(1 shl 5), false))
        assertEquals("c2.dv.decoder", DolbyVisionUtils.decoderForProfile(decoders, 5))
        assertNull(DolbyVisionUtils.decoderForProfile(decoders, 8))
        // For profile 5, resolve gives Dolby Vision off with the flags true, false and on with
        // false, true.
        assertFalse(DolbyVisionUtils.resolve(5, "auto", true, false).dolbyVision)
        assertTrue(DolbyVisionUtils.resolve(5, "auto", false, true).dolbyVision)
    }

    @Test fun coreAvailabilityAndMutex() = runTest {
        val results = ArrayList<Result<Unit>>()
        // Before initialize, the check fails. Results arrive through the main looper, so idleMain
        // runs before they are read.
        core.checkAvailable { results += it }
        idleMain()
        core.initialize { }.join()
        core.checkAvailable { results += it }
        idleMain()
        assertTrue(results[0].isFailure)
        assertTrue(results[1].isSuccess)
        val mutex = CoroutineMutex("test")
        // A new CoroutineMutex reports 8 permits.
        assertEquals(8, mutex.availablePermits())
        mutex.withLock {
            // While the mutex is held, withTryLock runs its block with false. Once it is free, the
            // block gets true and the mutex is unlocked again afterwards.
            assertEquals(false, mutex.withTryLock { it })
        }
        assertEquals(true, mutex.withTryLock { it })
        assertFalse(mutex.mutex.isLocked)
    }
}
