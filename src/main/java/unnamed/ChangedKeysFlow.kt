/*
 * Turns a stream of version arrays into sets of changed key names. The first array reports every
 * key; later arrays report only keys whose version at their mapped index differs from the previous
 * array. The last array is kept in oldState for the next comparison.
 */
package unnamed

import java.util.ArrayList
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ChangedKeysFlow(
    val oldState: Ref.ObjectRef<IntArray?>,
    val upstream: FlowCollector<Set<String>>,
    val keys: Array<String>,
    val indices: IntArray
) : FlowCollector<IntArray> {

    override suspend fun emit(value: IntArray) {
        collectChangedKeys(value)
    }

    suspend fun collectChangedKeys(versions: IntArray) {
        if (oldState.element == null) {
            val set = keys.toSet()
            upstream.emit(set)
        } else {
            val list = ArrayList<String>()
            var i: Int = 0

            for (key in keys) {
                val previous = oldState.element
                if (previous == null) {
                    io.sentry.c.i("Required value was null.")
                    return
                }

                val index = indices[i]
                // keys[i] is compared through indices[i]. For example, with indices [2,0], old
                // [5,6,7] and new [5,6,8], only the first key is reported.
                if (previous[index] != versions[index]) {
                    list.add(key)
                }

                i = i + 1
            }

            // Nothing is emitted when no key changed, but oldState is still updated below.
            if (list.isNotEmpty()) {
                val set = list.toSet()
                upstream.emit(set)
            }
        }

        // The array itself is stored, so the next comparison uses this exact instance.
        oldState.element = versions
    }
}
