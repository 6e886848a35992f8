package unnamed;

import android.app.Activity;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.a;

// requestPermission (a permission name) answers whether it is granted, asking the user when it
// is not yet (request 24225).
public final class PermissionChannel implements MethodChannel.MethodCallHandler {
    public final Activity activity;
    public a pendingResult;
    public MethodChannel channel;

    public PermissionChannel(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"requestPermission".equals(call.method)) {
            result.a();
            return;
        }
        String permission = (String) call.arguments;
        if (Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == 0) {
            result.c(Boolean.TRUE);
            return;
        }
        pendingResult = result;
        activity.requestPermissions(new String[]{permission}, 24225);
    }
}
