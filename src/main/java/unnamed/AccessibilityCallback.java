package unnamed;

import android.view.accessibility.AccessibilityManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

// Tells the Dart side the accessibility state: onChanged {enabled, touchExploration}.
public final class AccessibilityCallback {
    public final MethodChannel channel;

    public AccessibilityCallback(MethodChannel channel) {
        this.channel = channel;
    }

    public void onChanged(AccessibilityManager manager) {
        Map<String, Boolean> state = new HashMap<>();
        state.put("enabled", manager.isEnabled());
        state.put("touchExploration", manager.isTouchExplorationEnabled());
        channel.invokeMethod("onChanged", state, null);
    }
}
