package unnamed

object CollectionUtils {
    // Appends every item of the source to the destination.
    @JvmStatic fun <T> addAllTo(source: Iterable<T>, destination: MutableCollection<in T>): Boolean = destination.addAll(source)

    @JvmStatic fun addAll(source: Iterable<*>, destination: MutableCollection<in Any?>): Boolean = destination.addAll(source)
}
