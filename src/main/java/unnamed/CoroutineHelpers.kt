package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.launch

object CoroutineHelpers {
    // launch with defaults by mask: bit 1 for the context, bit 2 for the start.
    @JvmStatic fun launch(scope: CoroutineScope?, context: CoroutineContext?, start: CoroutineStart?,
        block: suspend (CoroutineScope) -> Unit, mask: Int): Job =
        scope!!.launch(
            if (mask and 1 != 0) EmptyCoroutineContext else context!!,
            if (mask and 2 != 0) CoroutineStart.DEFAULT else start!!,
            block,
        )

    // The thread context elements of the context, which a switch into it installs on the thread.
    @JvmStatic fun contextElements(context: CoroutineContext): Any =
        context.fold(ArrayList<ThreadContextElement<*>>()) { list, element -> list.apply { if (element is ThreadContextElement<*>) add(element) } }
}
