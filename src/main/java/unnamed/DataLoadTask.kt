package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The stored value for key in each snapshot, read as a Boolean (mode 0), a Long (mode 1) or a
// String (any other mode); a value of another type fails the cast.
class DataLoadTask(@JvmField val store: StateUpdater, @JvmField val key: DataKey, @JvmField val mode: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = store.state.collect {
        val value = it.valueOf(key)
        collector.emit(when (mode) { 0 -> value as Boolean?; 1 -> value as Long?; else -> value as String? })
    }
}
