package unnamed

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

// Names the worker threads of an executor by kind; they are daemons, so they never keep the
// process alive.
class WorkerThreadFactory(@JvmField val kind: Int) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "plezy-worker-$kind-${count.incrementAndGet()}").apply { isDaemon = true }
}
