package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

// Keeps its listeners told of one broadcast state, such as the network or the storage.
class TaskDownloadJob(@JvmField val tracker: Tracker) {
    // Adds the listener and gives what removes it again.
    fun track(record: TaskDownloadRecord): () -> Any? {
        tracker.addListener(record)
        return BranchFunction0(this, 0, record)
    }

    // Listens for the filter's broadcasts while it has listeners, and passes each one on.
    class Tracker(private val context: Context, private val filter: IntentFilter) : BroadcastReceiver() {
        @JvmField val lock = Any()
        @JvmField val listeners = LinkedHashSet<TaskDownloadRecord>()

        fun addListener(record: TaskDownloadRecord) = synchronized(lock) {
            if (listeners.add(record) && listeners.size == 1) context.registerReceiver(this, filter)
        }

        fun stopTracking() = context.unregisterReceiver(this)

        override fun onReceive(context: Context, intent: Intent) {
            synchronized(lock) { listeners.toList() }.forEach { it.onChanged(intent) }
        }
    }
}
