package unnamed

// The channel that FlowEmitter sends its indexed values into.
typealias FlowSource = kotlinx.coroutines.channels.SendChannel<Any?>
