package unnamed

// Schedules the upload of a transport context's events; the store's caller hands it in.
fun interface EventContextBuilder {
    fun schedule(context: EventContext, attempt: Int, force: Boolean)
}
