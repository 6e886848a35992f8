/*
 * Drives native player startup as a resumable state machine with four labels: 0 at start, 1 after
 * the optional placeholder step on backgroundRunner, 2 after initRunner yields the MpvPlayer, and
 * 3 after property observation is set up. Between steps it reads the fps override and heap class,
 * applies them to core, schedules setup and render tasks, registers a display listener and runs
 * the initialize action. Values needed after a suspension are kept in displayFps, heapTier and
 * heapClassMb. onComplete gets false when core is released, has a pending failure, or any step
 * throws; otherwise core.initialized is set and onComplete gets true.
 */
package unnamed

import android.app.ActivityManager
import android.hardware.display.DisplayManager
import android.util.Log
import com.beldevex.mpv.MpvPlayer
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

// Initializes the native player core and reports success or failure through onComplete.
class PlayerInitializer(
    @JvmField val core: MpvPlayerCore,
    @JvmField val onComplete: (Boolean) -> Unit,
    completion: SuspendContinuation?,
) : SuspendBlock(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * displayFps, heapTier and heapClassMb carry locals across the label-2 suspension; state 2
     * reads them back instead of querying core again.
     */
    @JvmField var displayFps: String? = null
    @JvmField var heapTier: HeapTier? = null
    @JvmField var heapClassMb: Int = 0
    @JvmField var label: Int = 0

    override fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation =
        PlayerInitializer(core, onComplete, completion)

    override fun invokeSuspend(result: Any?): Any? {
        val done = UnitValue.INSTANCE
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val state = label
        if (state == 0) {
            CoreUtils.throwOnFailure(result)
        } else if (state != 1 && state != 2 && state != 3) {
            io.sentry.c.i("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        try {
            if (state != 3) {
                val fps: String?
                val tier: HeapTier?
                val heapClass: Int
                val initResult: Any?
                if (state == 2) {
                    heapClass = heapClassMb
                    tier = heapTier
                    fps = displayFps
                    CoreUtils.throwOnFailure(result)
                    initResult = result
                } else {
                    if (state == 0) {
                        // Lightweight cores skip the placeholder step; state 0 and a resumed state
                        // 1 then continue through the same code below.
                        if (!core.lightweight) {
                            label = 1
                            if (core.backgroundRunner.run("placeholder initialization", TaskRunnerCoroutine(core, 4), this) === suspended) {
                                return suspended
                            }
                        }
                    } else {
                        CoreUtils.throwOnFailure(result)
                    }
                    // Checked after the placeholder step, which may have suspended, so a core
                    // released in the meantime is not initialized.
                    if (core.released) {
                        onComplete(false)
                        return done
                    }
                    fps = core.readFpsOverride()
                    val manager = core.context.getSystemService("activity") as? ActivityManager
                    // With no ActivityManager the heap class is 0, and that 0 is still passed to
                    // HeapTier.from.
                    heapClass = manager?.largeMemoryClass ?: 0
                    tier = HeapTier.from(heapClass)
                    displayFps = fps
                    heapTier = tier
                    heapClassMb = heapClass
                    // Saving the fields and label 2 before calling initRunner lets a resume go
                    // straight to using the returned player.
                    label = 2
                    initResult = core.initRunner.run("initialization", PlayerInitFlow(core, fps, tier, null), this)
                    if (initResult === suspended) {
                        return suspended
                    }
                }
                val player = initResult as MpvPlayer
                val options = Sentry.getCurrentScopes().options
                val androidOptions = options as? SentryAndroidOptions
                if (androidOptions != null) {
                    // A failure here is only logged; initialization carries on.
                    try {
                        androidOptions.debugImagesLoader.c()
                    } catch (e: Throwable) {
                        Log.w("NativeModuleCache", "Could not clear Sentry's native module cache", e)
                    }
                }
                if (tier != null) {
                    // The detected tier sets both memoryTier and effectiveMemoryTier, and is
                    // recorded with its heap class, e.g. "... (heap class 512MB)".
                    core.memoryTier = tier
                    core.effectiveMemoryTier = tier
                    core.record(
                        "info",
                        "memory",
                        "${MpvPlayerCore.describe(tier)} (heap class ${heapClass}MB)",
                    )
                }
                if (fps != null) {
                    core.fpsOverride = fps
                    if (CoreUtils.isVerbose) {
                        Log.d("MpvPlayerCore", "Initial display-fps-override=$fps")
                    }
                }
                // Checked again because initialization may have suspended; a release or a recorded
                // failure during that time ends startup with false.
                if (core.released || core.pendingFailure.get() != null) {
                    onComplete(false)
                    return done
                }
                // Direct-render cores get setup task kind 0 even when lightweight; other cores get
                // kind 2 only when not lightweight.
                val directRender = core.usesDirectRender()
                if (directRender) {
                    core.startupJob = PlayerSetupTask(core, player, null, 0)
                } else if (!core.lightweight) {
                    core.startupJob = PlayerSetupTask(core, player, null, 2)
                }
                val lightweight = core.lightweight
                if (!lightweight) {
                    // Registering only while displayListener is null keeps a single listener on
                    // the core.
                    if (!lightweight && core.displayListener == null) {
                        val listener = DisplayChangeListener(core)
                        core.displayListener = listener
                        val displayManager = core.context.getSystemService("display") as DisplayManager
                        displayManager.registerDisplayListener(listener, core.handler)
                    }
                    core.runAction("initialize", PlayerAction(11))
                    core.finishStep("initialize")
                }
                // The render tier task is launched only for cores that neither use direct render
                // nor are lightweight.
                if (!core.usesDirectRender()) {
                    if (!core.lightweight) {
                        core.launchTask("render tier", PlayerRenderTask(core, player, null, 1))
                    }
                }
                // The fps and tier fields are cleared before the last suspension because the code
                // after label 3 does not read them.
                displayFps = null
                heapTier = null
                heapClassMb = heapClass
                label = 3
                if (core.backgroundRunner.run("internal property observation", PlayerObserverTask(core, player, null, 6), this) === suspended) {
                    return suspended
                }
            } else {
                CoreUtils.throwOnFailure(result)
            }
            core.initialized = true
            if (CoreUtils.isVerbose) {
                Log.d("MpvPlayerCore", "Initialized successfully")
            }
            onComplete(true)
            return done
        } catch (e: Throwable) {
            Log.e("MpvPlayerCore", "Failed to initialize native: ${e.message}", e)
            onComplete(false)
            return done
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as TaskScope?
        return (create(p2 as SuspendContinuation?, scope) as PlayerInitializer).invokeSuspend(UnitValue.INSTANCE)
    }
}
