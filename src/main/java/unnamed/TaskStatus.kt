/*
 * The states a download task passes through, with a serializer that is built lazily.
 */
package unnamed

import kotlinx.serialization.KSerializer

// A task's status; it travels as its ordinal.
enum class TaskStatus {
    enqueued, running, complete, notFound, failed, canceled, waitingToRetry, paused;

    companion object {
        /**
         * With PUBLICATION, racing threads may each build the serializer; only the first result is
         * kept.
         */
        private val cached = lazy(LazyThreadSafetyMode.PUBLICATION, ProviderFactory(23) as () -> Any?)

        @Suppress("UNCHECKED_CAST")
        fun serializer(): KSerializer<TaskStatus> = cached.value as KSerializer<TaskStatus>
    }
}
