package unnamed

import android.net.Uri

// Links that PlezyActivity.handleIntent hands to the Dart side: the key "movie:603" with the
// title Dune gives popcorntime://movie/603?title=Dune, the form a web link
// https://apps.itspopcorntime.com/movie/603 takes there.
object DeepLinks {
    @JvmStatic
    fun uri(key: String, title: String?): Uri {
        val builder = Uri.Builder().scheme("popcorntime")
            .authority(key.substringBefore(':'))
            .appendPath(key.substringAfter(':'))
        if (!title.isNullOrEmpty()) builder.appendQueryParameter("title", title)
        return builder.build()
    }
}
