package unnamed

// A suspending block with a captured target; kind selects what it does.
class ScopedTask(@JvmField val target: Any?, completion: Any?, @JvmField val kind: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(value: Any?): Any? = when (kind) {
        // kinds: add a branch per use
        else -> throw IllegalArgumentException("ScopedTask kind $kind")
    }
}
