/*
 * Saves the locals of a suspended StateUpdater.update call so it can pick up where it stopped when
 * resumed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

internal class UpdateStateContinuation(
    val `this$0`: StateUpdater,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    var `L$0`: Any? = null
    var `L$1`: String? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var `L$4`: Ref.ObjectRef<*>? = null
    var `L$5`: Mutex? = null
    var `Z$0`: Boolean = false
    var `Z$1`: Boolean = false
    var result: Result<Any?> = Result.success(null)
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this as a resumption; update receives null arguments and
        // reads its saved locals and label from this object instead.
        label = label or Int.MIN_VALUE
        return `this$0`.update(null, null, null, this)
    }
}
