package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

typealias SuspendContinuation = Continuation<Any?>

typealias TaskScope = kotlinx.coroutines.CoroutineScope

/**
 * Base of the hand-written coroutine state machines. invoke(scope, completion) makes a fresh
 * block for the completion and runs invokeSuspend from label 0; a block that returns
 * COROUTINE_SUSPENDED has handed itself to the callee as its continuation, and the callee's
 * result resumes it at the label that it saved. The result it then gives, or throws, completes
 * the block's own completion.
 */
abstract class SuspendBlock(@JvmField val arity: Int, @JvmField val completion: SuspendContinuation?) : SuspendContinuation {
    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun create(completion: SuspendContinuation?, value: Any?): SuspendContinuation

    abstract fun invokeSuspend(result: Any?): Any?

    override fun resumeWith(result: Result<Any?>) {
        val outcome = try {
            val value = invokeSuspend(result.fold({ it }, { CoreUtils.Failure(it) }))
            if (value === SuspendMarker.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion?.resumeWith(outcome)
    }
}
