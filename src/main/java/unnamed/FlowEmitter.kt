package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

// Sends each collected value, tagged with this collector's index, to the host, then yields.
class FlowEmitter(
    val host: FlowSource,
    val index: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        host.send(IndexedValue(index, value))
        // Lets other coroutines run between values, and throws if cancelled.
        yield()
    }
}
