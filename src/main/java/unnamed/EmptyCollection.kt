package unnamed

// The shared empty list that a failed or empty query gives.
object EmptyCollection : AbstractList<Any?>() {
    override val size: Int get() = 0

    override fun get(index: Int): Any? = throw IndexOutOfBoundsException("Empty list has no index $index")
}
