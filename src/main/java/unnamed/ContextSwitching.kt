package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.ThreadContextElement

object ContextSwitching {
    /**
     * Runs block(value) at once on this thread in context, without dispatching: the thread context
     * elements (from CoroutineHelpers.contextElements) are installed for the call and restored
     * after it, and a suspended block resumes the caller when it ends.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun runUndispatched(context: CoroutineContextRef, value: Any?, elements: Any?, block: ScopedTask): Any? =
        suspendCoroutineUninterceptedOrReturn { caller ->
            val installed = elements as List<ThreadContextElement<Any?>>
            val saved = installed.map { it.updateThreadContext(context) }
            try {
                val frame = object : Continuation<Any?> {
                    override val context = context
                    override fun resumeWith(result: Result<Any?>) = caller.resumeWith(result)
                }
                (block as suspend (Any?) -> Any?).startCoroutineUninterceptedOrReturn(value, frame)
            } finally {
                for (i in installed.indices.reversed()) installed[i].restoreThreadContext(context, saved[i])
            }
        }
}
