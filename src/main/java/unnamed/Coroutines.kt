package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

object Coroutines {
    // The flow's first value.
    suspend fun awaitValue(flow: Flow<Any?>): Any? = flow.first()
}
