package unnamed

import android.net.ConnectivityManager

// The one network callback that serves every network constraint, registered while any remains.
object SharedNetworkCallback {
    @JvmField val lock = Any()
    @JvmField val callbacks = LinkedHashSet<NetworkConstraint>()
    @JvmField val callback = ConnectivityManager.NetworkCallback()
    @JvmField var connectivityManager: ConnectivityManager? = null
    @JvmField var registered = false
}
