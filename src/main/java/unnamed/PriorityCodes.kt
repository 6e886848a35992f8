package unnamed

// Event priorities by their stored code (the ordinal).
enum class PriorityCodes {
    DEFAULT, VERY_LOW, HIGHEST;

    companion object {
        @JvmStatic fun fromCode(code: Int): PriorityCodes =
            entries.getOrNull(code) ?: throw IllegalArgumentException("Unknown priority code $code")
    }
}
