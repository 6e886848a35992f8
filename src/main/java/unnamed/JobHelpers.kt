package unnamed

import kotlinx.coroutines.Job

typealias LaunchedTask = Job

typealias TaskJob = Job

object JobHelpers {
    // Joins for a hand-written state machine: Unit, or COROUTINE_SUSPENDED and later a resume.
    @JvmStatic fun join(job: Job, continuation: SuspendContinuation): Any? =
        CoreUtils.callSuspend(continuation) { job.join() }
}
