package unnamed

object ListWrappers {
    // A read-only view of the list, through an AbstractCollectionHolder.
    @JvmStatic fun wrap(list: List<Any?>): AbstractCollectionHolder = object : AbstractCollectionHolder() {
        init { elements = BackingList(list) }

        override fun get(index: Int): Any? = elements[index]

        override val size: Int get() = elements.size
    }
}
