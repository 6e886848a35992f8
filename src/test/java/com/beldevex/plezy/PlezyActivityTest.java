/*
 * Robolectric tests that start PlezyActivity and drive it through method channels on its engine's
 * messenger (a Semaphore), reading what the activity sends back to Dart from that messenger's
 * sentToDart list. resetStatics runs before each test because launch state, exit diagnostics,
 * device info, the pending deep link and FileProvider's cache are static and would otherwise carry
 * over from one test to the next. Helpers add the shared channel prefix, flatten sent invocations
 * to text and poll replies that are answered off the calling thread. The tests then feed in
 * activity results, permission results, picture in picture changes, configuration changes and
 * lifecycle steps, and check the replies.
 */
package com.beldevex.plezy;

import static org.junit.Assert.*;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.content.pm.*;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Rational;
import android.view.*;
import android.view.accessibility.AccessibilityManager;
import androidx.core.content.FileProvider;
import com.android.org.conscrypt.*;
import java.io.File;
import java.nio.file.Files;
import java.security.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class PlezyActivityTest {
    private ActivityController<PlezyActivity> controller;
    private PlezyActivity activity;

    @Before
    public void resetStatics() {
        // startupStarted is set back to false so each launch starts from the same state, and
        // deviceInfo gets a snapshot with every field null; the FileProvider cache is also cleared
        // so each test's FileProvider reads its paths again.
        PlezyActivity.startupStarted = false;
        PlezyActivity.exitDiagnostics = null;
        PlezyActivity.deviceInfo = new StartupSnapshot(null, null, null, null, null, null, null, null);
        DeepLinkChannel.pendingLink = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the activity is resumed and
     * its engine is wired before any channel call.
     */
    private void start(Intent intent) {
        activity = (controller = Robolectric.buildActivity(PlezyActivity.class, intent).setup()).get();
    }

    private void start() { start(new Intent(Intent.ACTION_MAIN)); }

    /**
     * The messenger of the activity's own engine; every call goes through this one object, so
     * messages sent to Dart collect in its sentToDart list for the whole test.
     */
    private Semaphore dart() { return activity.delegate.engine.dartExecutor.messenger; }

    /**
     * Channel names are given without the shared "com.plezy/" prefix; the reply records the
     * handler's answer as kind, value and error code.
     */
    private Semaphore.Reply call(String channel, String method, Object args) { return dart().call("com.plezy/" + channel, method, args); }

    private Semaphore.Reply call(String channel, String method) { return call(channel, method, null); }

    /**
     * Each invocation becomes "method arguments", with the arguments in toString form, so a map
     * argument reads as "onLink {url=...}".
     */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Semaphore.Invocation i : dart().sentToDart) out.add(i.method + " " + i.arguments);
        return out;
    }

    /**
     * Builds a map from alternating key and value arguments. Keys must be strings, and an odd
     * count throws on the missing last value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Reads the given keys from a map answer in order, with null for an absent key, so several
     * fields can be compared in one assertEquals.
     */
    private static List<Object> get(Object map, List<String> keys) {
        List<Object> out = new ArrayList<>();
        for (String key : keys) out.add(((Map<?, ?>) map).get(key));
        return out;
    }

    /**
     * Polls every 10 ms for at most 500 rounds (about five seconds) until a reply has a kind, then
     * returns the reply as it stands, so a late answer shows up as a failed assertion instead of a
     * hang.
     */
    private static Semaphore.Reply await(Semaphore.Reply reply) throws InterruptedException {
        for (int i = 0; i < 500 && reply.kind == null; i++) Thread.sleep(10);
        return reply;
    }

    private static Intent view(String uri) { return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)); }

    /**
     * Preferences of the test application, opened by name in private mode (0).
     */
    private static SharedPreferences prefs(String name) { return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0); }

    /**
     * Turns the named system features on and returns the shadow package manager, so a test can
     * change features after launch.
     */
    private static ShadowPackageManager features(String... names) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String name : names) pm.setSystemFeature(name, true);
        return pm;
    }

    /**
     * createNewFile leaves an existing file as it is, so every call gives the same empty
     * update.apk in the cache dir.
     */
    private String apk() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        apk.createNewFile();
        return apk.getPath();
    }

    @Test
    public void launchColoursWindowWrapsContentAndHandlesColdLinkOnce() {
        // With splash_theme stored as dark, the window background is expected to be the opaque
        // colour 0xFF0E0F12, and the Flutter view is expected to sit inside the activity's
        // insetsView.
        prefs("plezy_prefs").edit().putString("splash_theme", "dark").commit();
        start(view("popcorntime://movie/7"));
        assertEquals(0xFF0E0F12, ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertSame(activity.insetsView, activity.findViewById(FlutterHostActivity.FLUTTER_VIEW_ID).getParent());
        // The launch link reaches Dart once as an onLink call, which is then answered with null.
        assertEquals(asList("onLink {url=popcorntime://movie/7}"), sent());
        dart().sentToDart.get(0).callback.c(null);
        // After the answer, a recreated activity and a later launch flagged as coming from history
        // both send nothing, so a cold link is handled once.
        controller.recreate();
        activity = controller.get();
        assertEquals(asList(), sent());
        start(view("popcorntime://movie/8").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertEquals(asList(), sent());
    }

    @Test
    public void linksAreRewrittenToTheAppSchemeAndKeptPendingUntilTaken() {
        // A link already pending before start is sent first.
        DeepLinkChannel.pendingLink = "popcorntime://early";
        start();
        // The app scheme is matched regardless of case, and a link to the app's web host keeps its
        // path and query under the app scheme. The bare http link to that host and the link to
        // another host send nothing.
        for (String uri : new String[]{"PLEZY://show/3?s=1", "https://apps.itspopcorntime.com/movie/12/x?a=b",
                "http://APPS.itspopcorntime.com/", "https://example.com/movie/1"}) activity.handleIntent(view(uri));
        assertEquals(asList("onLink {url=popcorntime://early}", "onLink {url=popcorntime://show/3?s=1}",
                "onLink {url=popcorntime://movie/12/x?a=b}"), sent());
        // pendingLink keeps the most recently sent link until Dart answers that link's own call:
        // answering call 1 leaves movie/12 pending, and answering call 2 clears it.
        dart().sentToDart.get(1).callback.c(null);
        assertEquals("popcorntime://movie/12/x?a=b", DeepLinkChannel.pendingLink);
        dart().sentToDart.get(2).callback.c(null);
        assertNull(DeepLinkChannel.pendingLink);
    }

    @Test
    public void externalPlayerResultAnswersTheOpenCall() {
        start();
        Semaphore.Reply reply = call("external_player", "open", map("url", "http://h/v.mkv"));
        // Result code -1 is RESULT_OK. The position comes as an int extra and the duration as a
        // long, both are answered as longs in milliseconds, and end_by set to playback_completion
        // is answered as playbackCompleted true.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, new Intent("com.mxtech.intent.result.VIEW")
                .putExtra("position", 1234).putExtra("duration", 5000L).putExtra("end_by", "playback_completion"));
        assertEquals(asList(true, 1234L, 5000L, true), get(reply.value, asList("resultOk", "positionMs", "durationMs", "playbackCompleted")));
    }

    @Test
    public void installApkIsAnsweredByTheInstallResult() throws Exception {
        start();
        String[] expected = {"launched", "signature_mismatch", "cancelled", "failed"};
        // Each pair is a result code and an install-result extra: RESULT_OK gives launched, a
        // cancelled result with extra -104 gives signature_mismatch, a cancelled result with extra
        // 1 gives cancelled, and result code 1 gives failed.
        int[][] results = {{-1, 1}, {0, -104}, {0, 1}, {1, 1}};
        for (int i = 0; i < 4; i++) {
            Semaphore.Reply reply = call("self_update", "installApk", map("path", apk()));
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Each install starts an activity for result with request code 24095 and a content URI
            // instead of a file path, and the reply stays open (kind null) until onActivityResult.
            assertEquals(asList(24095, "content", null), asList(started.requestCode, started.intent.getData().getScheme(), reply.kind));
            activity.onActivityResult(24095, results[i][0], new Intent().putExtra("android.intent.extra.INSTALL_RESULT", results[i][1]));
            assertEquals(expected[i], reply.value);
        }
        // A call with no path fails with error code self_update.
        assertEquals("self_update", call("self_update", "installApk", map()).code);
    }

    @Test
    public void permissionRequestIsAnsweredByItsFirstGrantResult() {
        start();
        // The reply stays open until onRequestPermissionsResult arrives with request code 24225.
        // The first grant result decides: 0 (granted) answers true, and an empty result array
        // answers false.
        Semaphore.Reply reply = call("permissions", "requestPermission", NOTIFY);
        assertNull(reply.kind);
        activity.onRequestPermissionsResult(24225, new String[]{NOTIFY}, new int[]{0});
        assertEquals(true, reply.value);
        reply = call("permissions", "requestPermission", NOTIFY);
        activity.onRequestPermissionsResult(24225, new String[0], new int[0]);
        assertEquals(false, reply.value);
    }

    @Test
    public void pipRatiosNoAutoEnterOnSdk35AndPipChanges() {
        // Aspect ratios are kept between 100:239 and 239:100, so 1:3 becomes 100:239 and 3:1
        // becomes 239:100, and a zero width falls back to 16:9.
        assertEquals(new Rational(100, 239), PlezyActivity.buildPipParams(1, 3, null).getAspectRatio());
        assertEquals(new Rational(239, 100), PlezyActivity.buildPipParams(3, 1, true).getAspectRatio());
        assertEquals(new Rational(16, 9), PlezyActivity.buildPipParams(0, 5, null).getAspectRatio());
        features("android.hardware.touchscreen", "android.software.picture_in_picture");
        start();
        call("pip", "setAutoPip", map("enabled", true));
        assertTrue(activity.autoPipEnabled);
        // Even with auto-PIP enabled, onUserLeaveHint does not put the activity into picture in
        // picture.
        activity.onUserLeaveHint();
        assertFalse(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, new Configuration());
        // The looper is idled before checking, because onPipChanged reaches Dart and the video
        // plugin's inPictureInPicture flag is set only after main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("onPipChanged true"), sent());
        assertTrue(((VideoPlugin) activity.delegate.engine.pluginRegistry.plugins.get(VideoPlugin.class)).inPictureInPicture);
    }

    @Test
    public void volumeAndBrightnessAsFractions() {
        start();
        // Stream 3 is the music stream. With a maximum of 15, volume 9 reads as 9/15 = 0.6, and
        // setting 0.5 gives 7.5, which is stored as 8.
        AudioManager audio = (AudioManager) activity.getSystemService("audio");
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(3, 9, 0);
        assertEquals(0.6, (Double) call("device_adjustment", "getVolume").value, 1e-9);
        call("device_adjustment", "setVolume", 0.5);
        assertEquals(8, audio.getStreamVolume(3));
        // Brightness goes onto the window attributes as the fraction itself, and restoring sets
        // -1, which hands brightness back to the system setting. parseFraction answers 0 for NaN.
        call("device_adjustment", "setBrightness", 0.3);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
        call("device_adjustment", "restoreBrightness");
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(0.0, PlezyActivity.parseFraction(Double.NaN), 0);
    }

    @Test
    public void tvDetectedFromAnySignalButNotInACarGetsFallbackFocus() {
        // The leanback feature alone makes the device a TV even with a touchscreen. The activity
        // then adds a FallbackFocusView as the last child of the Flutter view, and the
        // capabilities list leanback as the only reason.
        ShadowPackageManager pm = features("android.hardware.touchscreen", "android.software.leanback");
        start();
        ViewGroup flutter = activity.findViewById(FlutterHostActivity.FLUTTER_VIEW_ID);
        assertTrue(flutter.getChildAt(flutter.getChildCount() - 1) instanceof FallbackFocusView);
        assertEquals(asList(true, asList("leanback")), get(call("device", "getDeviceCapabilities").value, asList("isTv", "reasons")));
        assertEquals(false, call("pip", "isPipAvailable").value);
        // Once the automotive feature is on, the same device is no longer reported as a TV, and
        // isPipPermitted answers true.
        pm.setSystemFeature("android.hardware.type.automotive", true);
        assertEquals(false, call("device", "isTv").value);
        assertEquals(true, call("pip", "isPipPermitted").value);
    }

    @Test
    public void dpadKeysSwallowedWhileImeShowsUntilBudgetIsSpent() {
        start();
        call("text_input", "setImeAssist", map("enabled", true, "budget", 2));
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        // While the IME is hidden, D-pad down is not swallowed.
        assertFalse(activity.dispatchKeyEvent(down));
        // The IME is marked visible by setting insets with ime visible on the view root, and the
        // looper then runs for a second so the activity sees them.
        ReflectionHelpers.setField(activity.getWindow().getDecorView().getViewRootImpl(), "mLastWindowInsets",
                new WindowInsets.Builder().setVisible(WindowInsets.Type.ime(), true).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // While the IME shows, two D-pad downs are swallowed and leave imeRestartBudget at 1.
        // After another second one more is swallowed, and then the next key passes through.
        assertTrue(activity.dispatchKeyEvent(down));
        assertTrue(activity.dispatchKeyEvent(down));
        assertEquals(1, activity.imeRestartBudget);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.dispatchKeyEvent(down));
        assertFalse(activity.dispatchKeyEvent(down));
    }

    @Test
    public void startupPhasesAreRecordedByKnownNameOnly() throws Exception {
        start();
        // The reply is awaited because it is answered off the calling thread. A known phase is
        // stored as last_startup_phase with startup_stage authentication and answers true, while
        // an unknown name answers false.
        assertEquals(true, await(call("app_exit", "reportStartupPhase", "credentials_loaded")).value);
        assertEquals(asList("authentication", "credentials_loaded"), get(prefs("plezy_exit_diagnostics").getAll(),
                asList("startup_stage", "last_startup_phase")));
        assertEquals(false, call("app_exit", "reportStartupPhase", "warp_drive").value);
    }

    @Test
    public void previousExitIsReportedOncePerFingerprint() throws Exception {
        // The previous run leaves a stored last phase of binding_started and one exit record with
        // reason 6, pss 5000 and a padded description.
        prefs("plezy_exit_diagnostics").edit().putString("last_startup_phase", "binding_started").commit();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService("activity")).addApplicationExitInfo(
                ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder().setReason(6).setTimestamp(1000).setPss(5000)
                        .setDescription("  ANR in com.foo.bar | pid 1234 ").build());
        start();
        // Reason 6 is reported as anr. The description is trimmed, the package name becomes <pkg>,
        // the pid number becomes # and the bar is dropped. pss is given in kB, and an unset rss is
        // null.
        assertEquals(asList("anr", "binding_started", "ANR in <pkg> pid #", 5000L, null), get(await(call("app_exit",
                "getPreviousExitDiagnostics")).value, asList("reason", "phase", "description", "pssKb", "rssKb")));
        // Asking a second time answers success with null, because the same exit has already been
        // reported.
        Semaphore.Reply again = await(call("app_exit", "getPreviousExitDiagnostics"));
        assertEquals(asList("success", null), asList(again.kind, again.value));
    }

    @Test
    public void pendingIconAppliedOnStopWhenLeavingOnlyOutsidePipAndNotRetried() {
        start();
        PackageManager pm = activity.getPackageManager();
        ComponentName first = new ComponentName(activity, "com.beldevex.plezy.IconDefault");
        ComponentName dark = new ComponentName(activity, "com.beldevex.plezy.IconDark");
        // The chosen icon is only held pending. A stop without a user-leaving step does not apply
        // it, and neither does a stop while in picture in picture, so IconDark stays at 0
        // (default).
        call("theme", "setAppIcon", "IconDark");
        controller.pause().stop().restart().resume();
        ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", true);
        controller.userLeaving().pause().stop().restart().resume();
        assertEquals(0, pm.getComponentEnabledSetting(dark));
        ReflectionHelpers.setField(shadowOf(activity), "isInPictureInPictureMode", false);
        // Leaving outside picture in picture applies it: IconDark becomes 1 (enabled) and
        // IconDefault becomes 2 (disabled).
        controller.userLeaving().pause().stop().restart().resume();
        assertEquals(asList(1, 2), asList(pm.getComponentEnabledSetting(dark), pm.getComponentEnabledSetting(first)));
        // An unknown icon name is dropped on the next stop instead of staying pending to be tried
        // again.
        call("theme", "setAppIcon", "IconMissing");
        controller.userLeaving().pause().stop();
        assertNull(((AppIconSwitcher) activity.appIconSelector.switcher.getValue()).pendingIcon);
    }

    @Test
    public void restartFlaggedAndDestroyAnswersPendingCallsAndRemovesListeners() throws Exception {
        start();
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        // Three minus the orientation swaps portrait (1) and landscape (2).
        config.orientation = 3 - config.orientation;
        config.screenWidthDp += 100;
        // The first change of orientation and width does not flag a restart, but a second width
        // change does, and the activity instance stays the same.
        controller.configurationChange(new Configuration(config));
        assertFalse(activity.restartRequired);
        config.screenWidthDp += 100;
        controller.configurationChange(config);
        assertSame(activity, controller.get());
        assertEquals(true, call("device", "isRestartRequired").value);
        // The messenger is kept so messages can still be counted after destroy.
        Semaphore messenger = dart();
        AccessibilityManager a11y = (AccessibilityManager) activity.getSystemService("accessibility");
        // Turning accessibility on sends one onChanged to Dart.
        shadowOf(a11y).setEnabled(true);
        assertEquals(asList("onChanged {enabled=true, touchExploration=false}"), sent());
        Semaphore.Reply player = call("external_player", "open", map("url", "http://h/v"));
        Semaphore.Reply install = call("self_update", "installApk", map("path", apk()));
        Semaphore.Reply permission = call("permissions", "requestPermission", NOTIFY);
        // Destroy answers every open call: the player call fails with ACTIVITY_DESTROYED, the
        // install answers cancelled and the permission answers false. The accessibility change
        // after destroy sends nothing, so the listener is gone.
        controller.pause().stop().destroy();
        assertEquals(asList("ACTIVITY_DESTROYED", "cancelled", false), asList(player.code, install.value, permission.value));
        shadowOf(a11y).setEnabled(false);
        assertEquals(1, messenger.sentToDart.size());
    }

    @Test
    public void userCertificatesAnsweredAsPem() throws Exception {
        // A certificate file in a cacerts-added directory, with the trusted store pointed there
        // and a provider at position 1 serving AndroidCAStore from it, gives the user: alias that
        // UserCertificatesChannel reads.
        File added = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cacerts-added");
        added.mkdirs();
        Files.write(new File(added, "0a1b2c3d.0").toPath(), Base64.getDecoder().decode(CERT));
        // The store's default directories are static fields. They are saved here and restored in
        // finally, together with removing the provider, so later tests see the normal store.
        Class<?> dirs = Class.forName("com.android.org.conscrypt.TrustedCertificateStore$PreloadHolder");
        File oldAdded = ReflectionHelpers.getStaticField(dirs, "defaultCaCertsAddedDir");
        File oldDeleted = ReflectionHelpers.getStaticField(dirs, "defaultCaCertsDeletedDir");
        TrustedCertificateStore.setDefaultUserDirectory(added.getParentFile());
        Provider provider = new Provider("TestCAStore", "1", "") {};
        provider.put("KeyStore.AndroidCAStore", TrustedCertificateKeyStoreSpi.class.getName());
        Security.insertProviderAt(provider, 1);
        try {
            start();
            String pem = (String) await(call("user_certificates", "getUserAuthoritiesPem")).value;
            // The answer starts with the PEM header and the first characters of the encoded
            // certificate and ends with the footer, and an unknown method answers notImplemented.
            assertTrue(pem, pem.startsWith("-----BEGIN CERTIFICATE-----\nMIIBETCB") && pem.endsWith("-----END CERTIFICATE-----\n"));
            assertEquals("notImplemented", call("user_certificates", "other").kind);
        } finally {
            Security.removeProvider("TestCAStore");
            ReflectionHelpers.setStaticField(dirs, "defaultCaCertsAddedDir", oldAdded);
            ReflectionHelpers.setStaticField(dirs, "defaultCaCertsDeletedDir", oldDeleted);
        }
    }

    /**
     * The permission asked for in the permission and destroy tests.
     */
    private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS";
    /**
     * Base64 text that is decoded and written as the certificate file in the user certificate
     * test.
     */
    private static final String CERT = "MIIBETCBuQIUQDzls8zLvlGcrvy9XxCeMfrxGKQwCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTYxNzI2NTZaFw0zNjEyMTMxNzI2NTZaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATy/5TdMCx/sUuyy+L87Av7tTUODQQCKukQNROtylAlaHquPkscmya8/dQv0+hqEZm2R1NqeUk0gFPfEkxXbp7CMAoGCCqGSM49BAMCA0cAMEQCIBm800fAESgw/8hOQLTJiu5/2CR5OA5gKowR8DfP/E9jAiAffrAQI84N9mgnR57YKFZp3hVBAUAmdfCXhLYIWwAlkA==";
}
