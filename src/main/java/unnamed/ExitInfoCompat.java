package unnamed;

import android.app.ActivityManager;
import android.os.Build;

import java.util.Collections;
import java.util.List;

// Exit records exist from API 30; before that there are none.
public final class ExitInfoCompat {
    // The latest exit record of the package, or none.
    public static List getExitReasons(ActivityManager activityManager, String packageName) {
        if (Build.VERSION.SDK_INT < 30) return Collections.emptyList();
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, 1);
    }
}
