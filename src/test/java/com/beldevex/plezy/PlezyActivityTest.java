package com.beldevex.plezy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityManager;

import com.android.org.conscrypt.TrustedCertificateKeyStoreSpi;
import com.android.org.conscrypt.TrustedCertificateStore;

import java.io.File;
import java.nio.file.Files;
import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlezyActivityTest {
    private ActivityController<PlezyActivity> controller;
    private PlezyActivity activity;

    @Before
    public void resetStatics() {
        PlezyActivity.startupStarted = false;
        PlezyActivity.exitDiagnostics = null;
        PlezyActivity.deviceInfo = new StartupSnapshot(null, null, null, null, null, null, null, null);
        DeepLinkChannel.pendingLink = null;
    }

    private PlezyActivity start(Intent intent) {
        controller = Robolectric.buildActivity(PlezyActivity.class, intent).setup();
        return activity = controller.get();
    }

    private Semaphore dart() {
        return activity.delegate.engine.dartExecutor.messenger;
    }

    private Semaphore.Reply call(String channel, String method, Object args) {
        return dart().call("com.plezy/" + channel, method, args);
    }

    private List<String> sent() {
        List<String> out = new java.util.ArrayList<>();
        for (Semaphore.Invocation i : dart().sentToDart) out.add(i.method + " " + i.arguments);
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Semaphore.Reply await(Semaphore.Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && reply.kind == null; i++) Thread.sleep(10);
        return reply;
    }

    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    @Test
    public void launchColoursWindowWrapsContentAndHandlesColdLinkOnce() {
        prefs("plezy_prefs").edit().putString("splash_theme", "dark").commit();
        start(view("popcorntime://movie/7"));
        assertEquals(0xFF0E0F12, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertSame(activity.insetsView, content.getChildAt(0));
        assertSame(activity.insetsView, activity.findViewById(FlutterHostActivity.FLUTTER_VIEW_ID).getParent());
        assertEquals(Arrays.asList("onLink {url=popcorntime://movie/7}"), sent());
        dart().sentToDart.get(0).callback.c(null);
        controller.recreate();
        activity = controller.get();
        assertEquals(Arrays.asList(), sent());
    }

    @Test
    public void tvGetsFallbackFocusAndRecentsRelaunchKeepsLinkUnhandled() {
        packages().setSystemFeature("android.software.leanback", true);
        start(view("popcorntime://movie/7").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        ViewGroup flutter = activity.findViewById(FlutterHostActivity.FLUTTER_VIEW_ID);
        assertTrue(flutter.getChildAt(flutter.getChildCount() - 1) instanceof FallbackFocusView);
        assertEquals(Arrays.asList(), sent());
        assertNull(DeepLinkChannel.pendingLink);
    }

    @Test
    public void linksAreRewrittenToTheAppSchemeAndKeptPendingUntilTaken() {
        DeepLinkChannel.pendingLink = "popcorntime://early";
        start(new Intent(Intent.ACTION_MAIN));
        activity.handleIntent(view("PLEZY://show/3?s=1"));
        activity.handleIntent(view("https://apps.itspopcorntime.com/movie/12/x?a=b"));
        activity.handleIntent(view("http://APPS.itspopcorntime.com/"));
        activity.handleIntent(view("https://example.com/movie/1"));
        assertEquals(Arrays.asList("onLink {url=popcorntime://early}", "onLink {url=popcorntime://show/3?s=1}",
                "onLink {url=popcorntime://movie/12/x?a=b}"), sent());
        dart().sentToDart.get(1).callback.c(null);
        assertEquals("popcorntime://movie/12/x?a=b", DeepLinkChannel.pendingLink);
        dart().sentToDart.get(2).callback.c(null);
        assertNull(DeepLinkChannel.pendingLink);
    }

    @Test
    public void externalPlayerResultAnswersTheOpenCall() {
        start(new Intent(Intent.ACTION_MAIN));
        Semaphore.Reply reply = call("external_player", "open", map("url", "http://h/v.mkv", "package", "com.mxtech.videoplayer.ad"));
        ShadowActivity.IntentForResult launched = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7461, launched.requestCode);
        assertNull(reply.kind);
        shadowOf(activity).receiveResult(launched.intent, -1, new Intent("com.mxtech.intent.result.VIEW")
                .putExtra("position", 1234).putExtra("duration", 5000L).putExtra("end_by", "playback_completion"));
        assertEquals(map("launched", true, "resultCode", -1, "resultOk", true, "action", "com.mxtech.intent.result.VIEW",
                "positionMs", 1234L, "durationMs", 5000L, "playbackCompleted", true, "playbackError", false), reply.value);
        reply = call("external_player", "open", map("url", "http://h/v.mkv"));
        activity.onActivityResult(7461, 4, new Intent("net.gtvbox.videoplayer.result"));
        assertEquals(map("launched", true, "resultCode", 4, "resultOk", false, "action", "net.gtvbox.videoplayer.result",
                "positionMs", null, "durationMs", null, "playbackCompleted", false, "playbackError", true), reply.value);
    }

    @Test
    public void installApkIsAnsweredByTheInstallResult() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        File apk = new File(activity.getCacheDir(), "update.apk");
        apk.createNewFile();
        String[] expected = {"launched", "signature_mismatch", "cancelled", "failed"};
        int[][] results = {{-1, 1}, {0, -104}, {0, 1}, {1, 1}};
        for (int i = 0; i < expected.length; i++) {
            Semaphore.Reply reply = call("self_update", "installApk", map("path", apk.getPath()));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(24095, started.requestCode);
            assertEquals("content", started.intent.getData().getScheme());
            assertNull(reply.kind);
            activity.onActivityResult(24095, results[i][0], new Intent().putExtra("android.intent.extra.INSTALL_RESULT", results[i][1]));
            assertEquals(expected[i], reply.value);
        }
    }

    @Test
    public void selfUpdateChannelAnswersItsOtherMethodsAndErrors() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals("self_update", call("self_update", "installApk", map()).code);
        assertNull(activity.packageInstallHandler.pendingResult);
        assertEquals("notImplemented", call("self_update", "uninstall", null).kind);
        File notApk = new File(activity.getCacheDir(), "x.apk");
        notApk.createNewFile();
        Semaphore.Reply check = call("self_update", "checkApk", map("path", notApk.getPath()));
        assertEquals("success", check.kind);
        assertNull(check.value);
        assertEquals(true, call("self_update", "openInstallPermissionSettings", null).value);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("success", call("self_update", "installerPackage", null).kind);
        assertTrue(call("self_update", "canRequestPackageInstalls", null).value instanceof Boolean);
    }

    @Test
    public void permissionRequestIsAnsweredByItsResult() {
        start(new Intent(Intent.ACTION_MAIN));
        String permission = "android.permission.POST_NOTIFICATIONS";
        Semaphore.Reply reply = call("permissions", "requestPermission", permission);
        assertNull(reply.kind);
        activity.onRequestPermissionsResult(24225, new String[]{permission}, new int[]{0});
        assertEquals(true, reply.value);
        reply = call("permissions", "requestPermission", permission);
        activity.onRequestPermissionsResult(24225, new String[0], new int[0]);
        assertEquals(false, reply.value);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        assertEquals(true, call("permissions", "requestPermission", permission).value);
    }

    @Test
    public void pipRatiosAutoEnterAndPipChanges() {
        assertEquals(new Rational(100, 239), PlezyActivity.buildPipParams(1, 3, null).getAspectRatio());
        assertEquals(new Rational(239, 100), PlezyActivity.buildPipParams(3, 1, true).getAspectRatio());
        assertEquals(new Rational(4, 3), PlezyActivity.buildPipParams(4, 3, null).getAspectRatio());
        assertEquals(new Rational(16, 9), PlezyActivity.buildPipParams(0, 5, null).getAspectRatio());
        packages().setSystemFeature("android.hardware.touchscreen", true);
        packages().setSystemFeature("android.software.picture_in_picture", true);
        start(new Intent(Intent.ACTION_MAIN));
        call("pip", "setAutoPip", map("enabled", true, "width", 4, "height", 3));
        assertTrue(activity.autoPipEnabled);
        activity.onUserLeaveHint();
        assertFalse(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, new Configuration());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onPipChanged true"), sent());
        assertTrue(((VideoPlugin) activity.delegate.engine.pluginRegistry.plugins.get(VideoPlugin.class)).inPictureInPicture);
    }

    @Test
    public void volumeAndBrightnessAsFractions() {
        start(new Intent(Intent.ACTION_MAIN));
        AudioManager audio = (AudioManager) activity.getSystemService("audio");
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(3, 9, 0);
        assertEquals(0.6, (Double) call("device_adjustment", "getVolume", null).value, 1e-9);
        call("device_adjustment", "setVolume", 0.5);
        assertEquals(8, audio.getStreamVolume(3));
        Settings.System.putInt(activity.getContentResolver(), "screen_brightness", 51);
        assertEquals(0.2, (Double) call("device_adjustment", "getBrightness", null).value, 1e-9);
        call("device_adjustment", "setBrightness", 1.7);
        call("device_adjustment", "setBrightness", 0.3);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        call("device_adjustment", "restoreBrightness", null);
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertNull(activity.savedBrightness);
        assertEquals(0.0, PlezyActivity.parseFraction(-0.2), 0);
        assertThrows(IllegalArgumentException.class, () -> PlezyActivity.parseFraction(Double.NaN));
    }

    @Test
    public void tvDetectionFromAnySignalButNotInACar() {
        packages().setSystemFeature("android.hardware.touchscreen", true);
        packages().setSystemFeature("android.software.picture_in_picture", true);
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals(false, call("device", "isTv", null).value);
        assertEquals(true, call("pip", "isPipAvailable", null).value);
        assertEquals(true, call("pip", "isPipPermitted", null).value);
        packages().setSystemFeature("amazon.hardware.fire_tv", true);
        Map<?, ?> caps = (Map<?, ?>) call("device", "getDeviceCapabilities", null).value;
        assertEquals(true, caps.get("isTv"));
        assertEquals(Arrays.asList("fire_tv"), caps.get("reasons"));
        assertFalse(activity.isPipAvailable());
        packages().setSystemFeature("android.hardware.type.automotive", true);
        assertFalse(activity.isTv());
    }

    @Test
    public void dpadKeysSwallowedWhileImeShowsUntilBudgetIsSpent() {
        start(new Intent(Intent.ACTION_MAIN));
        call("text_input", "setImeAssist", map("enabled", true, "budget", 2));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(activity.dispatchKeyEvent(down));
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets",
                new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), true).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.dispatchKeyEvent(down));
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(1, activity.imeRestartBudget);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(0, activity.imeRestartBudget);
        assertFalse(activity.dispatchKeyEvent(down));
    }

    @Test
    public void startupPhasesAreRecordedByKnownNameOnly() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        Semaphore.Reply reply = await(call("app_exit", "reportStartupPhase", "credentials_loaded"));
        assertEquals(true, reply.value);
        assertEquals("authentication", prefs("plezy_exit_diagnostics").getString("startup_stage", null));
        assertEquals("credentials_loaded", prefs("plezy_exit_diagnostics").getString("last_startup_phase", null));
        assertEquals(false, call("app_exit", "reportStartupPhase", "warp_drive").value);
    }

    @Test
    public void previousExitIsReportedOncePerFingerprint() throws Exception {
        prefs("plezy_exit_diagnostics").edit().putString("last_startup_phase", "binding_started").commit();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService("activity");
        shadowOf(am).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_ANR).setTimestamp(1000).setPss(5000)
                .setDescription("  ANR in com.foo.bar | pid 1234 ").build());
        start(new Intent(Intent.ACTION_MAIN));
        Map<?, ?> summary = (Map<?, ?>) await(call("app_exit", "getPreviousExitDiagnostics", null)).value;
        assertEquals("anr", summary.get("reason"));
        assertEquals("binding_started", summary.get("phase"));
        assertEquals("ANR in <pkg> pid #", summary.get("description"));
        assertEquals(5000L, summary.get("pssKb"));
        assertNull(summary.get("rssKb"));
        Semaphore.Reply again = await(call("app_exit", "getPreviousExitDiagnostics", null));
        assertEquals("success", again.kind);
        assertNull(again.value);
    }

    @Test
    public void pendingIconAppliedOnStopWhenLeavingOnlyOutsidePipAndNotRetried() {
        start(new Intent(Intent.ACTION_MAIN));
        PackageManager pm = activity.getPackageManager();
        ActivityInfo alias = new ActivityInfo();
        alias.packageName = activity.getPackageName();
        alias.name = "com.beldevex.plezy.IconDark";
        alias.targetActivity = PlezyActivity.class.getName();
        packages().addOrUpdateActivity(alias);
        ComponentName dark = new ComponentName(alias.packageName, alias.name);
        AppIconSwitcher switcher = (AppIconSwitcher) activity.appIconSelector.switcher.getValue();
        call("theme", "setAppIcon", "IconDark");
        controller.pause().stop().start();
        ReflectionHelpers.setField(activity, "mIsInPictureInPictureMode", true);
        controller.userLeaving().pause().stop().start();
        assertEquals(0, pm.getComponentEnabledSetting(dark));
        ReflectionHelpers.setField(activity, "mIsInPictureInPictureMode", false);
        controller.userLeaving().pause().stop().start();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(dark));
        call("theme", "setAppIcon", "IconMissing");
        controller.userLeaving().pause().stop();
        assertNull(switcher.pendingIcon);
    }

    @Test
    public void restartNeedingConfigChangesAreFlagged() {
        start(new Intent(Intent.ACTION_MAIN));
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = 3 - rotated.orientation;
        rotated.screenWidthDp += 100;
        activity.onConfigurationChanged(rotated);
        assertFalse(activity.restartRequired);
        Configuration resized = new Configuration(rotated);
        resized.screenWidthDp += 100;
        activity.onConfigurationChanged(resized);
        assertTrue(activity.restartRequired);
        assertEquals(true, call("device", "isRestartRequired", null).value);
    }

    @Test
    public void destroyAnswersEveryPendingCallAndRemovesListeners() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        Semaphore messenger = dart();
        AccessibilityManager a11y = (AccessibilityManager) activity.getSystemService("accessibility");
        shadowOf(a11y).setEnabled(true);
        assertEquals(Arrays.asList("onChanged {enabled=true, touchExploration=false}"), sent());
        File apk = new File(activity.getCacheDir(), "u.apk");
        apk.createNewFile();
        Semaphore.Reply player = call("external_player", "open", map("url", "http://h/v"));
        Semaphore.Reply install = call("self_update", "installApk", map("path", apk.getPath()));
        Semaphore.Reply permission = call("permissions", "requestPermission", "android.permission.POST_NOTIFICATIONS");
        controller.pause().stop().destroy();
        assertEquals("ACTIVITY_DESTROYED", player.code);
        assertEquals("cancelled", install.value);
        assertEquals(false, permission.value);
        shadowOf(a11y).setEnabled(false);
        assertEquals(1, messenger.sentToDart.size());
        assertFalse(messenger.handlers.containsKey("com.plezy/pip"));
        assertFalse(messenger.handlers.containsKey("com.plezy/theme"));
    }

    @Test
    public void userCertificatesAnsweredAsPem() throws Exception {
        String der = "MIIBbDCCAROgAwIBAgIUSDnEjEIYLnLm2ZQBqW+VpEJJhZkwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTYxNzA3MjRaFw0zNjEyMTMxNzA3MjRaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATy/5TdMCx/sUuyy+L87Av7tTUODQQCKukQNROtylAlaHquPkscmya8/dQv0+hqEZm2R1NqeUk0gFPfEkxXbp7Co1MwUTAdBgNVHQ4EFgQUS0QozJ5jZ6ntrQZtYxOEsuzGui0wHwYDVR0jBBgwFoAUS0QozJ5jZ6ntrQZtYxOEsuzGui0wDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBvRXJSUK4oSfQ0JHzJsxdiXuFOhqHy4asME9P1rx/mTwIgfl7PwcAxwcs8cjP8vsYxEQJSdeKLaVNJJbWy6hI49AU=";
        File root = RuntimeEnvironment.getApplication().getFilesDir();
        File added = new File(root, "cacerts-added");
        added.mkdirs();
        Files.write(new File(added, "0a1b2c3d.0").toPath(), java.util.Base64.getDecoder().decode(der));
        TrustedCertificateStore.setDefaultUserDirectory(root);
        Provider provider = new Provider("TestCAStore", "1", "") {};
        provider.put("KeyStore.AndroidCAStore", TrustedCertificateKeyStoreSpi.class.getName());
        Security.insertProviderAt(provider, 1);
        try {
            start(new Intent(Intent.ACTION_MAIN));
            Semaphore.Reply reply = await(call("user_certificates", "getUserAuthoritiesPem", null));
            String pem = (String) reply.value;
            assertTrue(pem, pem.startsWith("-----BEGIN CERTIFICATE-----\nMIIBbDCCAROgAwIBAgIUSDnE"));
            assertTrue(pem.endsWith("-----END CERTIFICATE-----\n"));
            assertEquals("notImplemented", call("user_certificates", "getSystemAuthorities", null).kind);
        } finally {
            Security.removeProvider("TestCAStore");
        }
    }
}
