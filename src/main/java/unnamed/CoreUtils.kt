package unnamed

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

object CoreUtils {
    // Turns on the verbose player logs.
    @JvmField var isVerbose: Boolean = false

    // A failed resume result, as SuspendBlock hands it to invokeSuspend.
    class Failure(@JvmField val exception: Throwable)

    @JvmStatic fun throwOnFailure(result: Any?) {
        if (result is Failure) throw result.exception
    }

    @JvmStatic fun exceptionOrNull(result: Any?): Throwable? = (result as? Failure)?.exception

    /**
     * Runs a suspending block for a hand-written state machine: gives the block's result at once,
     * or COROUTINE_SUSPENDED, and then the block resumes the continuation when it ends.
     */
    @JvmStatic fun callSuspend(continuation: SuspendContinuation, block: suspend () -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(continuation)
}
