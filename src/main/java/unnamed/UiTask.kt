package unnamed

import android.app.Activity
import io.sentry.android.core.FeedbackShakeIntegration

// A task run on the UI thread; kind selects what it does with the target and argument.
class UiTask(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // Opens the feedback dialog over the activity; the shared flag is true while it shows.
            12 -> {
                val integration = target as FeedbackShakeIntegration
                val dialog = io.sentry.android.core.f2(argument as Activity, integration.q!!.feedbackOptions)
                io.sentry.android.core.j0.s.r = true
                dialog.setOnDismissListener { io.sentry.android.core.j0.s.r = false }
                dialog.show()
            }
        }
    }
}
