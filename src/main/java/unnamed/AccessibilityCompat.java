/*
 * Wraps the API 33 services-state listener calls of AccessibilityManager; AccessibilityObserver
 * checks the SDK level before calling them.
 */
package unnamed;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

// API 33 calls of AccessibilityManager.
public final class AccessibilityCompat {
    public static void addServicesStateListener(Context context, AccessibilityManager manager, ServicesStateListener listener) {
        // The listener runs on the context's main executor, so its events arrive on the main
        // thread.
        manager.addAccessibilityServicesStateChangeListener(context.getMainExecutor(), listener);
    }

    public static void removeServicesStateListener(AccessibilityManager manager, ServicesStateListener listener) {
        manager.removeAccessibilityServicesStateChangeListener(listener);
    }
}
