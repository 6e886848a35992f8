package unnamed

import android.content.SharedPreferences

// Reads one exit-diagnostics value: kind 0 the last startup phase, kind 1 the fingerprint of the last reported exit.
class PrefsReader(@JvmField val prefs: SharedPreferences, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = prefs.getString(PrefsWriter.key(kind), null)
}
