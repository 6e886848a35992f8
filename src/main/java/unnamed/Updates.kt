package unnamed

import kotlinx.serialization.KSerializer

// Which updates a task sends; it travels as its ordinal.
enum class Updates {
    none, status, progress, statusAndProgress;

    companion object {
        private val cached = lazy(LazyThreadSafetyMode.PUBLICATION, ProviderFactory(27) as () -> Any?)

        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<Updates> = cached.value as KSerializer<Updates>
    }
}
