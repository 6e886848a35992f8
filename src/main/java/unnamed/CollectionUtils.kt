package unnamed

object CollectionUtils {
    // Appends every item of the source to the destination.
    @JvmStatic fun addAllTo(source: Iterable<*>, destination: MutableCollection<in Any?>): Boolean = destination.addAll(source)

    @JvmStatic fun addAll(source: Iterable<*>, destination: MutableCollection<in Any?>): Boolean = destination.addAll(source)
}
