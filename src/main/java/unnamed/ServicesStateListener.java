/*
 * Forwards each change in the set of enabled accessibility services to an AccessibilityObserver by
 * calling its changed method; the manager passed in is not used.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class ServicesStateListener implements AccessibilityManager.AccessibilityServicesStateChangeListener {
    public final AccessibilityObserver observer;

    public ServicesStateListener(AccessibilityObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onAccessibilityServicesStateChanged(AccessibilityManager manager) {
        observer.changed();
    }
}
