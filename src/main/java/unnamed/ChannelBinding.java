/*
 * Binds the activity's method channels and dispatches all their calls through one switch. bind
 * creates a channel on the messenger and prefixes each incoming method with the part of the
 * channel name after its first slash, which gives keys such as "pip.isPipAvailable". Channels are
 * kept in a list so dispose can clear each handler.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

import com.beldevex.plezy.PlezyActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

// The activity's own channels (pip, device, device_adjustment, text_input, app_exit): each call
// reaches the activity; dispose unregisters them all.
public final class ChannelBinding {
    public final PlezyActivity activity;
    public final Semaphore messenger;
    /**
     * Every channel that bind made, in order; dispose empties it.
     */
    public final List<MethodChannel> channels = new ArrayList<>();

    public ChannelBinding(PlezyActivity activity, Semaphore messenger) {
        this.activity = activity;
        this.messenger = messenger;
    }

    public MethodChannel bind(String name) {
        MethodChannel channel = new MethodChannel(messenger, name);
        // Example: "app/pip" gives the prefix "pip."; a name without a slash makes indexOf return
        // -1, so the whole name is used.
        String prefix = name.substring(name.indexOf('/') + 1) + ".";
        channel.setMethodCallHandler((call, result) -> onMethodCall(prefix + call.method, call, result));
        channels.add(channel);
        return channel;
    }

    public void dispose() {
        // With its handler cleared, a channel's calls no longer reach the activity.
        for (MethodChannel channel : channels) channel.setMethodCallHandler(null);
        channels.clear();
    }

    private void onMethodCall(String key, MethodCall call, MethodChannel.Result result) {
        PlezyActivity a = activity;
        // Keys that no case matches reach default.
        switch (key) {
            case "pip.isPipAvailable": result.c(a.isPipAvailable()); return;
            case "pip.isPipPermitted": result.c(a.isPipPermitted()); return;
            case "pip.setAutoPip": {
                // {enabled, width, height}: from API 31 the platform enters by itself, through the params.
                Integer width = call.argument("width");
                Integer height = call.argument("height");
                // Any value but Boolean true, including a missing argument, turns auto PiP off.
                a.autoPipEnabled = Boolean.TRUE.equals(call.argument("enabled"));
                // A missing width or height keeps the previous aspect value.
                if (width != null) a.pipAspectWidth = width;
                if (height != null) a.pipAspectHeight = height;
                // Below API 31, or when PiP is unavailable, only the fields are stored and no
                // params are pushed.
                if (Build.VERSION.SDK_INT >= 31 && a.isPipAvailable()) {
                    a.setPictureInPictureParams(PlezyActivity.buildPipParams(a.pipAspectWidth, a.pipAspectHeight, a.autoPipEnabled));
                }
                result.c(null);
                return;
            }
            case "device.getDeviceCapabilities": result.c(a.getDeviceCapabilities()); return;
            case "device.isTv": result.c(a.isTv()); return;
            case "device.isRestartRequired": result.c(a.restartRequired); return;
            case "device_adjustment.getVolume": result.c(a.getVolume()); return;
            case "device_adjustment.setVolume": a.setVolumeFraction(PlezyActivity.parseFraction(call.arguments)); result.c(null); return;
            case "device_adjustment.getBrightness": result.c(a.getBrightness()); return;
            case "device_adjustment.setBrightness": a.setBrightness(PlezyActivity.parseFraction(call.arguments)); result.c(null); return;
            case "device_adjustment.restoreBrightness": a.restoreBrightness(); result.c(null); return;
            case "text_input.setImeAssist": {
                // {enabled, budget}: budget is how many input restarts D-pad keys may trigger.
                Integer budget = call.argument("budget");
                a.imeAssistActive = Boolean.TRUE.equals(call.argument("enabled"));
                // A missing budget means zero restarts.
                a.imeRestartBudget = budget != null ? budget : 0;
                result.c(null);
                return;
            }
            case "app_exit.reportStartupPhase":
                // A non-string argument is passed as null; result is handed to reportStartupPhase
                // for its reply.
                a.reportStartupPhase(call.arguments instanceof String ? (String) call.arguments : null, result);
                return;
            case "app_exit.getPreviousExitDiagnostics":
                ((ExecutorService) PlezyActivity.executor.getValue()).execute(() -> {
                    ExitSummary summary = null;
                    try {
                        summary = a.collectExitReport();
                    } catch (Throwable e) {
                        Log.w("PlezyActivity", "Previous exit diagnostics unavailable", e);
                    }
                    PlezyActivity.replyExitDiagnostics(result, summary);
                });
                return;
            default:
                result.a();
        }
    }
}
