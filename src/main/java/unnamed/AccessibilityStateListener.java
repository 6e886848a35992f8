/*
 * Forwards the platform's accessibility on/off event to its observer; the enabled flag is dropped
 * because changed() rereads the whole state from the manager.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {
    public final AccessibilityObserver observer;

    public AccessibilityStateListener(AccessibilityObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onAccessibilityStateChanged(boolean enabled) {
        observer.changed();
    }
}
