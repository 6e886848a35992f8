package unnamed

// Collection helpers that the Java files call, handed on to kotlin-stdlib.
object CollectionsJoiner {
    @JvmStatic fun firstOrNull(list: List<*>): Any? = list.firstOrNull()

    @JvmStatic fun drop(count: Int, items: Iterable<*>): List<*> = items.drop(count)

    @JvmStatic fun toList(items: Iterable<*>): List<*> = items.toList()

    @JvmStatic fun distinct(items: Iterable<*>): List<*> = items.distinct()

    // The trailing mask is the caller's record of which arguments it left at their defaults; a
    // null prefix, postfix or transform takes the default.
    @JvmStatic fun joinToString(
        items: Iterable<*>,
        separator: CharSequence?,
        prefix: CharSequence?,
        postfix: CharSequence?,
        transform: ((Any?) -> CharSequence)?,
        mask: Int,
    ): String = items.joinToString(separator ?: ", ", prefix ?: "", postfix ?: "", transform = transform)
}
