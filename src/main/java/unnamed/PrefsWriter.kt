package unnamed

import android.content.SharedPreferences

// Writes one exit-diagnostics value (the keys of PrefsReader) and answers whether the commit succeeded.
class PrefsWriter(@JvmField val prefs: SharedPreferences, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = prefs.edit().putString(key(kind), value as String?).commit()

    companion object {
        @JvmStatic fun key(kind: Int): String = if (kind == 0) "last_startup_phase" else "last_reported_exit"
    }
}
