package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.a;

import java.util.Collections;

// open {url, package?, title?} plays a video in another app (request 7461); the activity result
// answers the call.
public final class ExternalPlayerChannel implements MethodChannel.MethodCallHandler {
    public static final String[] POSITION_KEYS = {"position", "extra_position"};
    public static final String[] DURATION_KEYS = {"duration", "extra_duration"};
    public final Activity activity;
    public a pendingResult;

    public ExternalPlayerChannel(Activity activity) {
        this.activity = activity;
    }

    // The first of the keys that holds a number.
    public static Long readLong(Bundle extras, String[] keys) {
        if (extras == null) return null;
        for (String key : keys) {
            Object value = extras.get(key);
            if (value instanceof Number) return ((Number) value).longValue();
        }
        return null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (!"open".equals(call.method)) {
            result.a();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(call.<String>argument("url")), "video/*")
                .putExtra("return_result", true)
                .putExtra("title", call.<String>argument("title"));
        String packageName = call.argument("package");
        if (packageName != null) intent.setPackage(packageName);
        pendingResult = result;
        try {
            activity.startActivityForResult(intent, 7461);
        } catch (ActivityNotFoundException e) {
            pendingResult = null;
            result.c(Collections.singletonMap("launched", false));
        } catch (RuntimeException e) {
            pendingResult = null;
            throw e;
        }
    }
}
