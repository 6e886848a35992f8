package unnamed

object MapUtils {
    // Keeps the order of the pairs; a later pair replaces an earlier one with the same key.
    @JvmStatic fun mapOf(vararg pairs: ValuePair): Map<Any?, Any?> = pairs.associate { it.first to it.second }
}
