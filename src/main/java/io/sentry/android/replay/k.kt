package io.sentry.android.replay

import io.sentry.SentryLevel
import io.sentry.android.replay.capture.f
import io.sentry.android.replay.capture.i
import unnamed.ArityLambda
import unnamed.ReplaySegmentState
import java.io.Serializable
import kotlin.jvm.internal.Ref

// Removal predicate; `kind` selects whether it filters cached frames or captured segments older than `cutoff`.
class k(
    @JvmField val cutoff: Long,
    @JvmField val owner: Any?,
    @JvmField val state: Serializable?,
    @JvmField val kind: Int,
) : ArityLambda(1), Function1<Any?, Boolean> {
    /**
     * Returning true removes the element. Any `kind` other than 0 is handled as a captured segment.
     */
    override fun invoke(param: Any?): Boolean = when (kind) {
        0 -> {
            val frame = param as l
            // Frames older than `cutoff` are dropped and their `a` is passed to the cache's `h`.
            // Only the first frame kept has its `c` stored in `state`; later kept frames never
            // overwrite it.
            if (frame.b < cutoff) {
                (owner as ReplayCache).h(frame.a)
                true
            } else {
                @Suppress("UNCHECKED_CAST")
                val firstKept = state as Ref.ObjectRef<Any?>
                if (firstKept.element == null) {
                    firstKept.element = frame.c
                }
                false
            }
        }
        else -> {
            val capturedSegment = param as i
            val captureStrategy = owner as f
            val segment = capturedSegment.a
            if (segment.timestamp.time < cutoff) {
                // Each removed segment lowers the strategy's counter by one.
                captureStrategy.f(captureStrategy.h() - 1)

                val videoFile = segment.videoFile
                val options = captureStrategy.w
                if (videoFile != null) {
                    try {
                        // A failed or throwing delete is only logged. The segment is still removed
                        // and its state still marked removed.
                        if (!videoFile.delete()) {
                            options.logger.n(SentryLevel.ERROR, "Failed to delete replay segment: %s", videoFile.absolutePath)
                        }
                    } catch (e: Throwable) {
                        options.logger.f(SentryLevel.ERROR, e, "Failed to delete replay segment: %s", videoFile.absolutePath)
                    }
                }
                (state as ReplaySegmentState).removed = true
                true
            } else {
                false
            }
        }
    }
}
