/*
 * Reports the accessibility state to the Dart side over a method channel, reading both flags from
 * the manager at the moment of each change.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

import io.flutter.plugin.common.MethodChannel;

// Tells the Dart side the accessibility state: onChanged {enabled, touchExploration}.
public final class AccessibilityCallback {
    public final MethodChannel channel;

    public AccessibilityCallback(MethodChannel channel) {
        this.channel = channel;
    }

    public void onChanged(AccessibilityManager manager) {
        // The null result callback means no reply from Dart is awaited or handled.
        channel.invokeMethod("onChanged", MapUtils.mapOf(new ValuePair("enabled", manager.isEnabled()),
                new ValuePair("touchExploration", manager.isTouchExplorationEnabled())), null);
    }
}
