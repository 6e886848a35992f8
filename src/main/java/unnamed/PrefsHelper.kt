package unnamed

import android.content.Context
import android.content.SharedPreferences

object PrefsHelper {
    // A player handle is live while it is not 0.
    @JvmStatic fun isActive(handle: Long): Boolean = handle != 0L

    @JvmStatic fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.bbflight.background_downloader", Context.MODE_PRIVATE)
}
