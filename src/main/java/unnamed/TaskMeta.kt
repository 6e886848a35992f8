package unnamed

import kotlinx.serialization.Serializable

// What a task's notification shows; it travels with the task as JSON.
@Serializable
class TaskMeta(val title: String? = null, val body: String? = null)
