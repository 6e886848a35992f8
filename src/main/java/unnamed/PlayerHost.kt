package unnamed

import android.content.Context

// The owner of the stored data calls: its context picks the store, and fallback stands in for a
// missing number.
class PlayerHost(@JvmField val context: Context) {
    @JvmField var fallback: Any? = null
}
