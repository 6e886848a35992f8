package unnamed

// The task that a transfer runs for.
class TransferTask(private val task: Task) {
    val taskId: String
        get() = task.taskId

    fun task(): Task = task
}
