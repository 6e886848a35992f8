package unnamed

import android.net.Uri

// Hands a picked URI to body together with the target it was picked for.
class UriHolder(@JvmField val target: Any?, @JvmField val body: (Any?, Uri?) -> Unit)
