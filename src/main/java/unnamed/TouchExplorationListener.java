/*
 * Forwards each touch-exploration on or off change to an AccessibilityObserver by calling its
 * changed method; the new enabled value is not passed on.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final AccessibilityObserver observer;

    public TouchExplorationListener(AccessibilityObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        observer.changed();
    }
}
