/*
 * Registers three kinds of listener with the system AccessibilityManager on construction, and each
 * one routes its event to changed(), which hands the manager to the callback. The API 33 services
 * listener is created only on those versions, so servicesListener stays null below them.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityManager;

// Listens to the accessibility state and hands every change to its callback while it has one.
public final class AccessibilityObserver {
    public final AccessibilityManager manager;
    /**
     * Not final, and changed() tolerates null, so forwarding stops when it is cleared; changed()
     * reads it once into a local so the check and the call see the same value.
     */
    public AccessibilityCallback callback;
    public final AccessibilityStateListener stateListener = new AccessibilityStateListener(this);
    public final TouchExplorationListener touchExplorationListener = new TouchExplorationListener(this);
    public ServicesStateListener servicesListener;

    public AccessibilityObserver(Context context, AccessibilityCallback callback) {
        // "accessibility" is the value of Context.ACCESSIBILITY_SERVICE.
        this.manager = (AccessibilityManager) context.getSystemService("accessibility");
        this.callback = callback;
        manager.addAccessibilityStateChangeListener(stateListener);
        manager.addTouchExplorationStateChangeListener(touchExplorationListener);
        if (Build.VERSION.SDK_INT >= 33) {
            servicesListener = new ServicesStateListener(this);
            AccessibilityCompat.addServicesStateListener(context, manager, servicesListener);
        }
    }

    public void changed() {
        AccessibilityCallback current = callback;
        if (current != null) current.onChanged(manager);
    }
}
