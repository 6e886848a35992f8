package unnamed

// One pinned title of the release watchlist. SeerrPrefs stores it as type, id and title; the
// watch worker reads the same values as mediaType and tmdbId.
class WatchItem(@JvmField val type: String, @JvmField val id: Int, @JvmField val title: String) {
    val mediaType: String get() = type
    val tmdbId: Int get() = id

    // "movie:603", the form the notified and fired lists keep.
    fun key(): String = "$type:$id"
}
