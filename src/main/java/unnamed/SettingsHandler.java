package unnamed;

import android.content.SharedPreferences;

import com.beldevex.plezy.PlezyActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

// The theme channel: setSplashTheme (dark, oled, light or null) colours the next launch's window,
// setAppIcon (an icon name) is applied when the user leaves the app.
public final class SettingsHandler implements MethodChannel.MethodCallHandler {
    public final PlezyActivity activity;
    public MethodChannel channel;

    public SettingsHandler(PlezyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "setSplashTheme": {
                SharedPreferences.Editor editor = activity.getSharedPreferences("plezy_prefs", 0).edit();
                String theme = (String) call.arguments;
                (theme == null ? editor.remove("splash_theme") : editor.putString("splash_theme", theme)).apply();
                result.c(null);
                return;
            }
            case "setAppIcon":
                ((AppIconSwitcher) activity.appIconSelector.switcher.getValue()).pendingIcon = (String) call.arguments;
                result.c(null);
                return;
            default:
                result.a();
        }
    }
}
