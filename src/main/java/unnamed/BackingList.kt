package unnamed

// The list that an AbstractCollectionHolder reads its elements from.
class BackingList(items: List<Any?>) : List<Any?> by items
