package unnamed

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object Deferreds {
    @JvmStatic fun create(): CompletableDeferred<Any?> = CompletableDeferred()
}

// Awaits for a hand-written state machine: the value, or COROUTINE_SUSPENDED and later a resume.
fun Deferred<Any?>.await(continuation: SuspendContinuation): Any? = CoreUtils.callSuspend(continuation) { await() }
