package unnamed

// How much memory the app's heap class allows the player, with the demuxer budget of each tier.
enum class HeapTier(@JvmField val range: MemoryRange) {
    LOW(MemoryRange.ranges[0]),
    MEDIUM(MemoryRange.ranges[1]),
    HIGH(MemoryRange.ranges[2]);

    companion object {
        // No tier for an unknown (0) heap class.
        @JvmStatic fun from(heapClassMb: Int): HeapTier? = when {
            heapClassMb <= 0 -> null
            heapClassMb < 256 -> LOW
            heapClassMb < 512 -> MEDIUM
            else -> HIGH
        }
    }
}
