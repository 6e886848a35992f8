package unnamed

import java.util.concurrent.atomic.AtomicInteger

// The count of free permits.
class PermitCounter(permits: Int) {
    @JvmField val value: Any = AtomicInteger(permits)
}
