package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherDefaults {
    @JvmField val dispatcher: CoroutineDispatcher = Dispatchers.Default
}
