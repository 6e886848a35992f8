/*
 * Resumes paused playback after an interruption, with calls serialized through resumeMutex so that
 * resume attempts never interleave. Under playbackStateLock it first confirms that playback is
 * neither stopped nor quitting and that the caller's generation still matches, so a resume
 * requested for an earlier session is dropped.
 */
package unnamed

import android.util.Log
import com.beldevex.mpv.MpvPlayer
import kotlinx.coroutines.sync.withLock

internal suspend fun MpvPlayerCore.autoResume(mpv: MpvPlayer?, reason: String, generation: Long) {
    try {
        resumeMutex.withLock {
            val currentlyPlaying = synchronized(playbackStateLock) { 
                !isStopped && !isQuitting && this@autoResume.playbackGeneration == generation 
            }
            if (!currentlyPlaying) {
                if (LogUtils.DEBUG) {
                    Log.d("MpvPlayerCore", "Skipping stale auto-resume after $reason")
                }
                return@withLock
            }

            // Only resume when playback is paused
            val shouldResume = mpv?.isPaused() ?: wasPlaying
            if (!shouldResume) {
                if (LogUtils.DEBUG) {
                    Log.d("MpvPlayerCore", "Skipping auto-resume after $reason because playback is already running")
                }
                return@withLock
            }

            if (LogUtils.DEBUG) Log.d("MpvPlayerCore", "Auto-resuming playback after $reason")
            if (mpv != null) {
                mpv.setPaused(false)
            } else {
                sendCommand("pause", "no")
            }
            // Clearing wasPlaying makes a later call without a player skip, so playback is not
            // resumed twice.
            wasPlaying = false
        }
    } catch (e: Exception) {
        // Failures are logged and swallowed, never rethrown to the caller.
        Log.w("MpvPlayerCore", "Failed to resume after $reason", e)
    }
}
