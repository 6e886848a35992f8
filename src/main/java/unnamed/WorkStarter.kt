package unnamed

import androidx.work.Configuration
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase

// What starting a work spec needs: its database, the configuration that the schedulers run with
// (processor) and the schedulers.
class WorkStarter(@JvmField val workDatabase: WorkDatabase, @JvmField val processor: Configuration, @JvmField val schedulers: List<Scheduler>)
