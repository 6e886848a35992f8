package unnamed

// A demuxer budget in bytes: start is read ahead, end is kept back.
data class MemoryRange(@JvmField val start: Long, @JvmField val end: Long) {
    companion object {
        // The known budgets, smallest first.
        @JvmField val ranges = listOf(
            MemoryRange(32L shl 20, 16L shl 20),
            MemoryRange(64L shl 20, 32L shl 20),
            MemoryRange(128L shl 20, 64L shl 20),
        )
    }
}
