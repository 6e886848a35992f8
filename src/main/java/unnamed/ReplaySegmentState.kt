package unnamed

import java.io.Serializable

// A mutable flag holder that a callback sets for its caller to read.
class ReplaySegmentState : Serializable {
    @JvmField var removed: Boolean = false
    @JvmField var value: Boolean = false
    @JvmField var emitted: Boolean = false
}
