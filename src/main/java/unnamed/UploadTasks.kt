package unnamed

// The upkeep tasks of one event store.
class UploadTasks(@JvmField val eventStore: EventStore)
