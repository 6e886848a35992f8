package unnamed

// A transport context: the backend that events go to, their priority and the backend's extras.
class EventContext(@JvmField val backendName: String?, @JvmField val priority: PriorityCodes?, @JvmField val extras: ByteArray?) {
    class Builder {
        private var name: String? = null
        var priority: PriorityCodes? = null
        var extras: ByteArray? = null

        fun setBackendName(name: String?) = apply { this.name = name }

        fun build() = EventContext(name, priority, extras)
    }

    companion object {
        fun builder() = Builder()
    }
}
