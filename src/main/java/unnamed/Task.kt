package unnamed

import kotlinx.serialization.Serializable

// A download as the Dart side describes it; its file goes to the app's files directory.
@Serializable
class Task(val taskId: String, val url: String, val filename: String = taskId)
