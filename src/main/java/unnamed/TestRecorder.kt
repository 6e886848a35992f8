package unnamed

// Records the pause and resume calls made on it, in order.
class TestRecorder {
    @JvmField val events: MutableList<String> = ArrayList()

    fun pause() {
        events.add("pause")
    }

    fun resume() {
        events.add("resume")
    }
}
