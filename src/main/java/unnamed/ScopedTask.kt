package unnamed

// A suspending block with a captured target; kind selects what it does.
class ScopedTask(@JvmField val target: Any?, completion: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(value: Any?): Any? = when (kind) {
        // Placeholder initialization: the native player is created off the main thread.
        14 -> (target as MpvPlayerCore).nativePlayer.create(target.context)
        // Emits the value downstream (FlowStage kind 3).
        27 -> (target as kotlinx.coroutines.flow.FlowCollector<Any?>).emit(value)
        // kinds: add a branch per use
        else -> throw IllegalArgumentException("ScopedTask kind $kind")
    }
}
