package unnamed

import kotlinx.serialization.KSerializer

// The base directory of a task's file; it travels as its ordinal.
enum class DirectoryConfig {
    applicationDocuments, temporary, applicationSupport, applicationLibrary, root;

    companion object {
        private val cached = lazy(LazyThreadSafetyMode.PUBLICATION, CapabilityProbe(17) as () -> Any?)

        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<DirectoryConfig> = cached.value as KSerializer<DirectoryConfig>
    }
}
