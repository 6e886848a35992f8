package unnamed

import android.util.Log

// A failure callback; kind selects it.
class CallbackFunction(@JvmField val kind: Int) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        when (kind) {
            // The request gate's default: the failure is logged.
            6 -> Log.w("MpvPlayerCore", "Request gate failed", error)
            else -> throw IllegalArgumentException("CallbackFunction kind $kind")
        }
    }
}
