package unnamed

import android.content.Context

// One task as it is handed to the holding queue.
class MediaPlayerHolder(
    @JvmField val context: Context,
    @JvmField val task: Task,
    @JvmField val metaData: String?,
    @JvmField val resumeData: String?,
    @JvmField val plugin: BackgroundDownloaderPlugin?,
) {
    // The holding queue: hands each task on to the enqueuer.
    class Queue {
        fun enqueue(item: MediaPlayerHolder): Boolean =
            TaskEnqueuer.enqueue(item.context, item.task, item.metaData, item.resumeData, item.plugin)
    }
}
