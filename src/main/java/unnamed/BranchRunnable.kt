package unnamed

import androidx.work.WorkInfo
import java.util.UUID

// A runnable with a captured receiver and argument; kind selects what it does.
class BranchRunnable(@JvmField val receiver: Any?, @JvmField val kind: Int, @JvmField val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // Starts the work spec: it is enqueued for the schedulers to pick up.
            11 -> (receiver as WorkStarter).workDatabase.workSpecDao().setState(WorkInfo.State.ENQUEUED, (argument as UUID).toString())
        }
    }
}
