package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The stored number for key in each snapshot, or the host's fallback, through FlowStage kind 2.
class ConfigTask(@JvmField val store: StateUpdater, @JvmField val key: DataKey, @JvmField val host: PlayerHost, @JvmField val kind: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) =
        store.state.collect(FlowStage(collector, key, host, 2))
}
