package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex

// A store of DataSnapshots: update applies a transform under the mutex and publishes the result in
// state, which the readers collect.
class StateUpdater {
    @JvmField val state = MutableStateFlow(DataSnapshot(emptyMap()))
    @JvmField val mutex = Mutex()

    /**
     * A hand-written state machine on UpdateStateContinuation: label 0 saves the transform and locks
     * the mutex, suspending while another update holds it; label 1 resumes there with null
     * arguments. The transformed snapshot becomes the state and the result.
     */
    @Suppress("UNCHECKED_CAST")
    fun update(transform: Any?, name: String?, value: Any?, completion: Continuation<Any?>): Any? {
        val frame = if (completion is UpdateStateContinuation && completion.label and Int.MIN_VALUE != 0) {
            completion.label -= Int.MIN_VALUE
            completion
        } else {
            UpdateStateContinuation(this, completion)
        }
        when (frame.label) {
            0 -> {
                frame.`L$0` = transform
                frame.`L$1` = name
                frame.`L$5` = mutex
                frame.label = 1
                if (CoreUtils.callSuspend(frame) { mutex.lock() } === SuspendMarker.COROUTINE_SUSPENDED) {
                    return SuspendMarker.COROUTINE_SUSPENDED
                }
            }
            1 -> frame.result.getOrThrow()
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        val lock = frame.`L$5`!!
        try {
            val next = (frame.`L$0` as (DataSnapshot) -> DataSnapshot)(state.value)
            state.value = next
            return next
        } finally {
            lock.unlock()
        }
    }
}
