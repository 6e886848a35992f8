package unnamed

import android.content.Context

// One task as the holding queue keeps it until the queue lets it start.
class MediaPlayerHolder(
    @JvmField val context: Context,
    @JvmField val task: Task,
    @JvmField val metaData: String?,
    @JvmField val resumeData: String?,
    @JvmField val plugin: BackgroundDownloaderPlugin?,
) {
    /**
     * Holds tasks back and hands them to the enqueuer in order while fewer than maxConcurrent of
     * them run. A task frees its place when it reaches a final status.
     */
    class Queue(private val maxConcurrent: Int) {
        private val waiting = ArrayDeque<MediaPlayerHolder>()
        private val running = HashSet<String>()

        @Synchronized fun enqueue(item: MediaPlayerHolder): Boolean {
            waiting.addLast(item)
            advance()
            return true
        }

        @Synchronized fun finished(taskId: String) {
            if (running.remove(taskId)) advance()
        }

        private fun advance() {
            while (running.size < maxConcurrent && waiting.isNotEmpty()) {
                val item = waiting.removeFirst()
                if (TaskEnqueuer.enqueue(item.context, item.task, item.metaData, item.resumeData, item.plugin)) {
                    running.add(item.task.taskId)
                } else {
                    // It was reported enqueued, so it must still end in a final status.
                    TaskWorker.processStatusUpdate(item.task, TaskStatus.failed, PrefsHelper.getPreferences(item.context),
                        null, null, null, null, null, null, item.context)
                }
            }
        }
    }
}
