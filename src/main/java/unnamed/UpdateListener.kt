package unnamed

// Told of each Update that its source hands on.
fun interface UpdateListener {
    fun onUpdate(update: Update)
}
