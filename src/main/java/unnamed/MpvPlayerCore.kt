package unnamed

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.Surface
import com.beldevex.mpv.MpvPlayer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The player core: owns the native player and starts its jobs on [scope]. [nativePlayer] becomes
 * [mpv] once the init flow has initialized it.
 */
class MpvPlayerCore(
    @JvmField val context: Context,
    @JvmField val nativePlayer: MpvPlayer,
    @JvmField val lightweight: Boolean = false,
    private val directRender: Boolean = false,
) {
    val handler = Handler(Looper.getMainLooper())
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    val backgroundRunner = CoroutineMutex("background")
    val initRunner = CoroutineMutex("init")
    val resumeMutex = Mutex()
    val videoOutputMutex = Mutex()
    val loadMutex = Mutex()
    val playbackStateLock = Any()
    val stateLock = Any()
    val lock = Any()
    val pendingFailure = AtomicReference<Exception?>()
    val requestGate = RequestGate(onFailure = { pendingFailure.compareAndSet(null, it) })
    val records = ArrayList<String>()
    val presentedRate = RateState()
    val codecState = CodecState()

    @Volatile var mpv: MpvPlayer? = null
    @Volatile var released = false
    @Volatile var initialized = false
    @Volatile var isStopped = false
    @Volatile var isQuitting = false
    @Volatile var playbackGeneration = 0L
    @Volatile var wasPlaying = false
    var memoryTier: HeapTier? = null
    var effectiveMemoryTier: HeapTier? = null
    var fpsOverride: String? = null
    var startupJob: PlayerSetupTask? = null
    var displayListener: DisplayChangeListener? = null
    var lastMemoryCheck = 0L
    @Volatile var memoryBaseline: MemoryRange? = null
    var memoryTarget: MemoryRange? = null
    @Volatile var currentRequestId = 0L
    @Volatile var isReady = false
    var profile: Int? = null
    var displayDv = false
    var dvOutput = false
    var p7Mode = "auto"
    var pendingTransition: TransitionState? = null
    var lastTransition: TransitionState? = null
    var _currentMpvVo: String? = null
    var lastVo: String? = null
    var surface: Surface? = null
    var pendingWindow: Surface? = null
    var surfaceDestroyed = false
    var videoOutputTarget: Any? = null
    private var monitors = emptyList<Job>()

    val isReleased get() = released
    val coreInitialized get() = initialized
    val shuttingDown get() = released
    val handle get() = mpv?.handle ?: 0L
    val active get() = !isStopped && mpv?.isPaused() == false
    val ended get() = mpv?.getProperty("eof-reached") == "yes"

    // Starts initialization as a coroutine; onComplete gets whether it succeeded.
    fun initialize(onComplete: (Boolean) -> Unit): Job = scope.launch {
        suspendCoroutineUninterceptedOrReturn<Any?> { PlayerInitializer(this@MpvPlayerCore, onComplete, null).invoke(this, it) }
    }

    // Resumes playback after an interruption that began in [generation].
    fun resumeAfterInterruption(reason: String, generation: Long): Job =
        scope.launch { autoResume(mpv, reason, generation) }

    fun setVideoOutput(vo: String?): Job {
        synchronized(lock) { _currentMpvVo = vo }
        return scope.launch { updateVideoOutput(vo) }
    }

    // Loads url with mode; with a config, only while it is the current request (see ReplaySyncCoroutine).
    fun requestLoad(config: LoadConfig?, url: String, mode: String, flag: Boolean?, state: ReplaySegmentState): Job =
        scope.launch { ReplaySyncCoroutine(config, this@MpvPlayerCore, url, mode, flag, state) }

    // Tells onResult on the main thread whether the core can take calls.
    fun checkAvailable(onResult: ((Result<Unit>) -> Unit)?) {
        handler.post { BranchFunction0(this, 8, onResult).invoke() }
    }

    suspend fun configureHdr(format: String) = VideoOutputConfigurator.configureHdr(this, format)

    suspend fun updateDolbyVision(label: String) = VideoOutputConfigurator.logDolbyVision(this, label)

    suspend fun setCodecOptions(value: String?) = VideoOutputConfigurator.applyCodecOptions(this, value)

    fun release() {
        released = true
        requestGate.fail(CancellationException("Player released"), null)
        displayListener?.let { (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).unregisterDisplayListener(it) }
        scope.cancel()
        mpv?.destroy()
    }

    suspend fun load(url: String, mode: String) {
        synchronized(playbackStateLock) { playbackGeneration++ }
        startupJob?.let { job ->
            startupJob = null
            job.invoke(scope)
        }
        sendCommand("loadfile", url, mode)
        isReady = true
        // The watches of the previous file end with it.
        monitors.forEach { it.cancel() }
        monitors = listOf(launchTask("presented rate", TaskRunnerCoroutine(this, 5)), launchTask("memory recovery", TaskRunnerCoroutine(this, 6)))
    }

    fun sendCommand(vararg args: String) {
        (mpv ?: nativePlayer).command(*args)
    }

    fun readFpsOverride(): String? {
        val displays = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager
        return displays?.getDisplay(Display.DEFAULT_DISPLAY)?.refreshRate?.takeIf { it > 0f }?.toString()
    }

    fun usesDirectRender() = directRender

    fun record(level: String, category: String, message: String) {
        synchronized(records) { records += "$level/$category: $message" }
    }

    fun appendLog(level: String, category: String, message: String) = record(level, category, message)

    fun runAction(name: String, action: PlayerAction) {
        try {
            action(this)
        } catch (e: Exception) {
            Log.w("MpvPlayerCore", "$name failed", e)
            record("error", name, e.message.toString())
        }
    }

    fun finishStep(name: String) = record("info", "step", "$name done")

    fun launchTask(name: String, block: suspend (CoroutineScope) -> Any?): Job = scope.launch {
        try {
            block(this)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("MpvPlayerCore", "$name failed", e)
            record("error", name, e.message.toString())
        }
    }

    fun launchRequest(name: String, block: suspend CoroutineScope.() -> Any?): Job =
        launchTask(name) { requestGate.execute(name, block) }

    suspend fun setOption(name: String, value: String) {
        val code = (mpv ?: nativePlayer).setOption(name, value)
        if (code < 0) throw MpvException("Setting $name=$value failed ($code)")
    }

    // Sets the option again to its current value, so mpv recomputes what depends on it.
    suspend fun reapplyOption(name: String) {
        val value = mpv?.getProperty(name) ?: return
        setOption(name, value)
    }

    suspend fun refresh() {
        val fps = readFpsOverride() ?: return
        if (fps == fpsOverride) return
        fpsOverride = fps
        setOption("display-fps-override", fps)
    }

    suspend fun applyValue(value: String): Any? = setOption("vo", value)

    fun config() = DolbyVisionUtils.Capabilities(p7Mode, displayDv && dvOutput)

    suspend fun applyDolbyVision(options: DolbyVisionUtils.Options) {
        codecState.dolbyVision = options
        setOption("vd-lavc-o", codecState.buildOptions())
    }

    suspend fun applyVideoOutput(mpv: MpvPlayer?, update: VideoOutputUpdate) {
        if (mpv != null) requestGate.execute("video output", update)
    }

    fun setVideoEnabled(mpv: MpvPlayer, enabled: Boolean) {
        mpv.setProperty("vid", if (enabled) "auto" else "no")
    }

    // Unbinds the window that the write used; the player stays stopped unless told otherwise.
    fun detachSurface(mpv: MpvPlayer, keepStoppedOnApply: Boolean) {
        if (pendingWindow != null && pendingWindow === mpv.surface) mpv.detachSurface()
        pendingWindow = null
        if (!keepStoppedOnApply) isStopped = false
    }

    fun releaseSurfaces(keepStoppedOnApply: Boolean) {
        surface?.release()
        surface = null
        videoOutputTarget = null
        if (!keepStoppedOnApply) isStopped = false
    }

    fun postTransition(state: TransitionState) {
        handler.post { lastTransition = state }
    }

    class RateState {
        @Volatile var value = 0f

        fun update(rate: Float) {
            value = rate
        }
    }

    // The decoder options: the Dolby Vision choice and the user's own, joined into vd-lavc-o.
    class CodecState {
        @Volatile var dolbyVision: DolbyVisionUtils.Options? = null
        @Volatile var customOptions: String? = null

        fun buildOptions(): String = listOfNotNull(
            dolbyVision?.let { "dolby_vision=${if (it.dolbyVision) 1 else 0},dv_p7_mode=${it.p7Mode}" },
            customOptions,
        ).joinToString(",")
    }

    companion object {
        @JvmField val p5Decoders: Lazy<List<*>> = lazy { ProviderFactory(10).invoke() as List<*> }

        fun describe(tier: HeapTier) = "${tier.name.lowercase()} memory tier, ${describe(tier.range)}"

        fun describe(range: MemoryRange) =
            "demuxer ${range.start / 1_048_576L}MB ahead, ${range.end / 1_048_576L}MB back"
    }
}

// Runs a named step of a hand-written state machine under this mutex; gives its result, or
// COROUTINE_SUSPENDED and then resumes the continuation.
fun CoroutineMutex.run(name: String, block: suspend (CoroutineScope) -> Any?, continuation: SuspendContinuation): Any? =
    CoreUtils.callSuspend(continuation) {
        withLock {
            if (CoreUtils.isVerbose) Log.d("MpvPlayerCore", "Running $name")
            kotlinx.coroutines.coroutineScope { block(this) }
        }
    }
