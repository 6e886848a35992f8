/*
 * Exposes the coroutine suspended marker as a field that Java can read; callers compare results to
 * it by identity.
 */
package unnamed

object SuspendMarker {
    @JvmField val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}
