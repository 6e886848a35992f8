/*
 * Hosts the Flutter engine in an Android activity and connects the Dart side to platform features
 * through method channels. configureFlutterEngine creates the channels and hands them to handler
 * objects built in the constructor. Lifecycle callbacks (activity results, permission results,
 * picture-in-picture changes, stop and destroy) pass outcomes to the pending handles those
 * handlers hold, and onDestroy detaches them all. The activity also normalizes deep links, reads
 * and sets volume and brightness, detects TV devices, works around the on-screen keyboard on D-pad
 * input, records startup phases, and builds an exit diagnostics report at most once per exit.
 * Static fields are shared across activity instances in the process, and initLock guards their
 * first-time setup in onCreate.
 */
package com.beldevex.plezy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.ApplicationExitInfo;
import android.app.PictureInPictureParams;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.a;
import io.sentry.c;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AccessibilityCallback;
import unnamed.AccessibilityCompat;
import unnamed.AccessibilityObserver;
import unnamed.ActivityTask;
import unnamed.AppIconSelection;
import unnamed.AppIconSwitcher;
import unnamed.AudioCompat;
import unnamed.ByteArrays;
import unnamed.ChannelBinding;
import unnamed.CollectionsJoiner;
import unnamed.DecorTask;
import unnamed.DispatchCallback;
import unnamed.DeepLinkChannel;
import unnamed.EngineHandle;
import unnamed.EnginePlugin;
import unnamed.ExitInfoCompat;
import unnamed.ExitInfoSanitizer;
import unnamed.ExitReport;
import unnamed.ExitSummary;
import unnamed.ExternalPlayerChannel;
import unnamed.FallbackFocusView;
import unnamed.FlutterHostActivity;
import unnamed.ImmutableListFactory;
import unnamed.InsetsFrame;
import unnamed.InsetsListener;
import unnamed.KotlinIntrinsics;
import unnamed.LazyValue;
import unnamed.LinkReplyCallback;
import unnamed.ListUtils;
import unnamed.LockToken;
import unnamed.MapUtils;
import unnamed.OverlayView;
import unnamed.PackageInstallChannel;
import unnamed.PermissionChannel;
import unnamed.PhaseStore;
import unnamed.PipChangedTask;
import unnamed.PipParamsCompat;
import unnamed.PlatformCompat;
import unnamed.PrefsReader;
import unnamed.PrefsWriter;
import unnamed.ProviderFactory;
import unnamed.RangeUtils;
import unnamed.RenderMode;
import unnamed.ResultUtils;
import unnamed.Semaphore;
import unnamed.SerialNameValidator;
import unnamed.SerializerFactory;
import unnamed.ServicesStateListener;
import unnamed.SettingsHandler;
import unnamed.DartExecutorHandle;
import unnamed.SplashExitListener;
import unnamed.StartupPhaseStore;
import unnamed.StartupPhases;
import unnamed.StartupSnapshot;
import unnamed.StartupTracker;
import unnamed.TextCharsets;
import unnamed.UserCertificatesChannel;
import unnamed.ValuePair;
import unnamed.VideoPlugin;
import unnamed.ViewTask;

public final class PlezyActivity extends FlutterHostActivity {
    /**
     * Checked and set under initLock in onCreate, so startup persistence is loaded at most once
     * per process even when the activity is recreated; it stays true after a failed load, so no
     * retry happens.
     */
    public static volatile boolean startupStarted = false;
    /**
     * Remains null until the first onCreate loads persistence successfully; collectExitReport
     * reads lastPhase from it and accepts null.
     */
    public static volatile PhaseStore exitDiagnostics = null;
    public static final Object initLock = new Object();
    /**
     * Starts as an all-null snapshot and is replaced by the stored snapshot on the first onCreate;
     * collectExitReport passes it through StartupPhaseStore.sanitize before reporting.
     */
    public static volatile StartupSnapshot deviceInfo = new StartupSnapshot(null, null, null, null, null, null, null, null);
    /**
     * Created lazily on first getValue; reportStartupPhase casts the value to ExecutorService and
     * submits its phase-update task there.
     */
    public static final LazyValue executor = new LazyValue(new ProviderFactory(13));
    /**
     * Device channel returned by the binding; onDestroy sets it to null together with the binding.
     */
    public MethodChannel channel;
    /**
     * True from onStart until onStop, and forced to false in onDestroy.
     */
    public boolean isStarted;
    /**
     * Set by onStop on TV devices; onStart reads it to post a task on the overlay, and onDestroy
     * clears it.
     */
    public boolean pendingTvResume;
    public AccessibilityObserver accessibilityObserver;
    public MethodChannel assistiveTechChannel;
    public final AppIconSelection appIconSelector;
    /**
     * dispatchKeyEvent reads this flag with imeRestartBudget and lastImeRestartTime: each keyboard
     * restart spends one unit of budget, and restarts are at least 1000 ms apart by uptime.
     */
    public boolean imeAssistActive;
    public long lastImeRestartTime;
    public int imeRestartBudget;
    public InsetsFrame insetsView;
    /**
     * Copy of the previous configuration, first taken in onCreate, so onConfigurationChanged can
     * diff against it.
     */
    public Configuration lastConfiguration;
    public DecorTask pendingDecorTask;
    /**
     * Set by onConfigurationChanged when the screen layout or size changes; nothing in this class
     * clears it.
     */
    public boolean restartRequired;
    public ChannelBinding cleanupHandle;
    public final ExternalPlayerChannel externalPlayerHandler;
    public final SettingsHandler settingsHandler;
    public final PackageInstallChannel packageInstallHandler;
    public final PermissionChannel permissionHandler;
    /**
     * Window brightness saved before the first setBrightness call; null means no override from
     * this class is active.
     */
    public Float savedBrightness;
    public OverlayView pipOverlay;
    public boolean autoPipEnabled;
    /**
     * The picture-in-picture aspect ratio defaults to 16:9 in the constructor and is passed to
     * buildPipParams.
     */
    public int pipAspectWidth;
    public int pipAspectHeight;
    public final DeepLinkChannel linkHandler;

    /**
     * These channel names must match the names the Dart side uses, or calls on that channel are
     * never delivered.
     */
    public final String pipChannelName = "com.plezy/pip";
    public final String themeChannelName = "com.plezy/theme";
    public final String deviceChannelName = "com.plezy/device";
    public final String deviceAdjustmentChannelName = "com.plezy/device_adjustment";
    public final String textInputChannelName = "com.plezy/text_input";
    public final String appExitChannelName = "com.plezy/app_exit";
    public final String carRestrictionsChannelName = "com.plezy/car_restrictions";
    public final String assistiveTechChannelName = "com.plezy/assistive_technology";
    public final StartupTracker startupHandler = new StartupTracker();
    public final AtomicBoolean startupGuard = new AtomicBoolean(false);
    public static RenderMode renderer = RenderMode.IMPELLER;

    /**
     * The handlers are created here so that they already exist when configureFlutterEngine gives
     * them channels and when lifecycle callbacks read their pending handles.
     */
    public PlezyActivity() {
        this.linkHandler = new DeepLinkChannel();
        this.externalPlayerHandler = new ExternalPlayerChannel(this);
        this.settingsHandler = new SettingsHandler(this);
        this.appIconSelector = new AppIconSelection(this);
        this.packageInstallHandler = new PackageInstallChannel(this);
        this.permissionHandler = new PermissionChannel(this);
        this.pipAspectWidth = 16;
        this.pipAspectHeight = 9;
    }

    /**
     * The engine hook: registers the channels through which the Dart side reaches this activity.
     */
    @Override
    public final void configureFlutterEngine(EngineHandle engine) {
        // All channels share this one messenger from the engine's Dart executor.
        Semaphore messenger = engine.dartExecutor.messenger;
        // Registered under its class as key, so onPictureInPictureModeChanged can look the plugin
        // up again later.
        engine.pluginRegistry.plugins.put(VideoPlugin.class, new VideoPlugin(this));
        // The binding is kept in cleanupHandle so that onDestroy can dispose every channel it
        // bound.
        ChannelBinding binding = new ChannelBinding(this, messenger);
        this.cleanupHandle = binding;
        binding.bind(this.pipChannelName);
        this.channel = binding.bind(this.deviceChannelName);
        binding.bind(this.deviceAdjustmentChannelName);
        binding.bind(this.textInputChannelName);
        binding.bind(this.appExitChannelName);
        // The settings and permission handlers keep their own channel so that onDestroy can clear
        // the call handler and the reference.
        this.settingsHandler.channel = new MethodChannel(messenger, this.themeChannelName);
        this.settingsHandler.channel.setMethodCallHandler(this.settingsHandler);
        this.permissionHandler.channel = new MethodChannel(messenger, "com.plezy/permissions");
        this.permissionHandler.channel.setMethodCallHandler(this.permissionHandler);
        // These three channels are not stored in any field, so onDestroy has nothing here to
        // detach.
        new MethodChannel(messenger, "com.plezy/external_player").setMethodCallHandler(this.externalPlayerHandler);
        new MethodChannel(messenger, "com.plezy/self_update").setMethodCallHandler(new DispatchCallback(this.packageInstallHandler, 1));
        new MethodChannel(messenger, "com.plezy/user_certificates").setMethodCallHandler(new DispatchCallback(new UserCertificatesChannel(), 0));
        this.linkHandler.attach(messenger);
        this.assistiveTechChannel = new MethodChannel(messenger, this.assistiveTechChannelName);
        // The observer sends accessibility state to the assistive-technology channel; onDestroy
        // unregisters its listeners.
        this.accessibilityObserver = new AccessibilityObserver(this, new AccessibilityCallback(this.assistiveTechChannel));
        // A full-size overlay is added above the content; onStart posts its TV resume task on this
        // view.
        this.pipOverlay = new OverlayView(this);
        addContentView(this.pipOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Accepts only a finite Number and clamps it to 0..1: 1.7 gives 1.0 and -0.2 gives 0.0. A
     * non-number (for example the string "0.5"), NaN or infinity calls c.k with a message and
     * returns 0.0.
     */
    public static double parseFraction(Object value) {
        Number number = value instanceof Number ? (Number) value : null;
        if (number != null) {
            double doubleValue = number.doubleValue();
            if (!Double.isNaN(doubleValue) && !Double.isInfinite(doubleValue)) {
                return RangeUtils.coerceIn(doubleValue, 0.0, 1.0);
            }
            c.k("Expected a finite numeric value");
            return 0.0;
        }
        c.k("Expected a numeric value");
        return 0.0;
    }

    /**
     * Builds picture-in-picture params from a requested width and height. A 4000x1000 request
     * (aspect 4.0) is clamped to 239:100, 9:16 (0.5625) is kept as is, and any non-positive side
     * falls back to 16:9. Auto-enter is applied only when autoEnter is non-null and the API level
     * is 31 or higher.
     */
    public static PictureInPictureParams buildPipParams(int width, int height, Boolean autoEnter) {
        Integer longSide = 239;
        Integer shortSide = 100;
        ValuePair ratio;
        if (width > 0 && height > 0) {
            // Keep the ratio inside the range PiP accepts (100:239 to 239:100)
            float aspect = (float) width / height;
            // 0.41841003 is 100/239, the lower end of the range in the comment above.
            if (aspect < 0.41841003F) {
                ratio = new ValuePair(shortSide, longSide);
            } else if (aspect > 2.39F) {
                ratio = new ValuePair(longSide, shortSide);
            } else {
                ratio = new ValuePair(width, height);
            }
        } else {
            ratio = new ValuePair(16, 9);
        }
        // Both ValuePair branches hold Integer values, so these Number casts always succeed.
        int ratioWidth = ((Number) ratio.first).intValue();
        int ratioHeight = ((Number) ratio.second).intValue();
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(ratioWidth, ratioHeight));
        if (autoEnter != null && Build.VERSION.SDK_INT >= 31) {
            PipParamsCompat.setAutoEnterEnabled(builder, autoEnter);
        }
        return builder.build();
    }

    @Override
    public final void onDestroy() {
        // Before the handlers are detached, each outstanding pending handle is given a final value
        // and then cleared: an ACTIVITY_DESTROYED code and message for the external player,
        // "cancelled" for the install handler, and false for the permission handler.
        ExternalPlayerChannel handler = this.externalPlayerHandler;
        a pending = handler.pendingResult;
        if (pending != null) {
            pending.b(null, "ACTIVITY_DESTROYED", "Activity was destroyed while external player was active");
        }
        handler.pendingResult = null;
        SettingsHandler settingsHandlerInstance = this.settingsHandler;
        MethodChannel settingsChannel = settingsHandlerInstance.channel;
        if (settingsChannel != null) {
            settingsChannel.setMethodCallHandler(null);
        }
        settingsHandlerInstance.channel = null;
        PackageInstallChannel installChannel = this.packageInstallHandler;
        a pendingPackageInstall = installChannel.pendingResult;
        if (pendingPackageInstall != null) {
            pendingPackageInstall.c("cancelled");
        }
        installChannel.pendingResult = null;
        PermissionChannel permissionHandlerInstance = this.permissionHandler;
        a permissionPending = permissionHandlerInstance.pendingResult;
        if (permissionPending != null) {
            permissionPending.c(Boolean.FALSE);
        }
        permissionHandlerInstance.pendingResult = null;
        MethodChannel permissionChannel = permissionHandlerInstance.channel;
        if (permissionChannel != null) {
            permissionChannel.setMethodCallHandler(null);
        }
        permissionHandlerInstance.channel = null;
        // The insets listener holds this activity, so it is removed from the frame before the
        // field is cleared.
        InsetsFrame insetsView = this.insetsView;
        if (insetsView != null) {
            insetsView.setOnApplyWindowInsetsListener(null);
        }
        this.insetsView = null;
        // Removes the queued decor task from the decor view so that it cannot run after
        // destruction.
        DecorTask pendingRunnable = this.pendingDecorTask;
        if (pendingRunnable != null) {
            getWindow().getDecorView().removeCallbacks(pendingRunnable);
        }
        this.pendingDecorTask = null;
        ChannelBinding handle = this.cleanupHandle;
        if (handle != null) {
            handle.dispose();
        }
        this.cleanupHandle = null;
        this.channel = null;
        AccessibilityObserver accessibility = this.accessibilityObserver;
        // Unregistration happens only while the callback is still set, and the callback is nulled
        // first, so a second pass does nothing.
        if (accessibility != null) {
            AccessibilityManager manager = accessibility.manager;
            AccessibilityCallback callback = accessibility.callback;
            if (callback != null) {
                accessibility.callback = null;
                manager.removeAccessibilityStateChangeListener(accessibility.stateListener);
                manager.removeTouchExplorationStateChangeListener(accessibility.touchExplorationListener);
                // The services-state listener exists only from API 33, so it is removed only
                // there.
                if (Build.VERSION.SDK_INT >= 33) {
                    ServicesStateListener servicesListener = accessibility.servicesListener;
                    if (servicesListener != null) {
                        AccessibilityCompat.removeServicesStateListener(manager, servicesListener);
                    }
                    accessibility.servicesListener = null;
                }
            }
        }
        this.accessibilityObserver = null;
        this.assistiveTechChannel = null;
        this.isStarted = false;
        this.pendingTvResume = false;
        this.pipOverlay = null;
        // The superclass destroy runs last, after every channel and listener created by this class
        // has been detached.
        super.onDestroy();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        int changes;
        super.onConfigurationChanged(newConfig);
        Configuration last = this.lastConfiguration;
        if (last != null) {
            // lastConfiguration is set in onCreate, so the null case normally does not occur; if
            // it does, changes is 0 and no restart is flagged.
            changes = last.diff(newConfig);
        } else {
            changes = 0;
        }
        // A copy is stored so that the next diff compares against this configuration.
        this.lastConfiguration = new Configuration(newConfig);
        // Screen layout or smallest width changed, or the size changed without a rotation
        if ((changes & (ActivityInfo.CONFIG_SCREEN_LAYOUT | ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE)) != 0
                || ((changes & ActivityInfo.CONFIG_SCREEN_SIZE) != 0 && ((changes & ActivityInfo.CONFIG_ORIENTATION) == 0))) {
            // A phone rotation changes SCREEN_SIZE and ORIENTATION together and does not set the
            // flag; resizing a window changes SCREEN_SIZE alone and does.
            this.restartRequired = true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        int resultCodeValue;
        String actionValue = null;
        // Request code 24095 goes to the install handler, 7461 to the external player, and any
        // other code to the superclass.
        if (requestCode != 24095) {
            ExternalPlayerChannel playerChannel = this.externalPlayerHandler;
            if (requestCode != 7461) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            a pending = playerChannel.pendingResult;
            // The pending handle is cleared before the reply is sent, so a later result for the
            // same request finds nothing pending.
            playerChannel.pendingResult = null;
            if (pending != null) {
                Bundle extras = data != null ? data.getExtras() : null;
                // Position and duration are looked up in the extras through lists of candidate
                // keys; either one may be null, for example when data is null.
                Long positionMs = ExternalPlayerChannel.readLong(extras, ExternalPlayerChannel.POSITION_KEYS);
                Long durationMs = ExternalPlayerChannel.readLong(extras, ExternalPlayerChannel.DURATION_KEYS);
                if (data != null) {
                    actionValue = data.getAction();
                }
                String action = actionValue;
                boolean playerFinished = false;
                boolean playerError = false;
                // Two known result actions decide the outcome. For the first, completion means the
                // end_by extra equals "playback_completion"; for the second, result code 1 means
                // finished and 4 means error. Any other action leaves both values false.
                if (KotlinIntrinsics.areEqual(action, "com.mxtech.intent.result.VIEW")) {
                    playerFinished = KotlinIntrinsics.areEqual(extras != null ? extras.getString("end_by") : null, "playback_completion");
                } else if (KotlinIntrinsics.areEqual(action, "net.gtvbox.videoplayer.result")) {
                    playerFinished = resultCode == 1;
                    playerError = resultCode == 4;
                }
                // launched is always true here, and resultOk compares the raw result code with
                // RESULT_OK.
                pending.c(MapUtils.mapOf(new ValuePair("launched", Boolean.TRUE), new ValuePair("resultCode", resultCode),
                        new ValuePair("resultOk", resultCode == RESULT_OK),
                        new ValuePair("action", action),
                        new ValuePair("positionMs", positionMs), new ValuePair("durationMs", durationMs),
                        new ValuePair("playbackCompleted", playerFinished),
                        new ValuePair("playbackError", playerError)));
                return;
            }
            Log.w("ExternalPlayerChannel", "Result received without a pending channel call");
            return;
        }
        PackageInstallChannel installChannel = this.packageInstallHandler;
        a pendingInstall = installChannel.pendingResult;
        if (pendingInstall == null) {
            return;
        }
        installChannel.pendingResult = null;
        // When data is missing, or has no INSTALL_RESULT extra, the install code defaults to 1.
        if (data != null) {
            resultCodeValue = data.getIntExtra("android.intent.extra.INSTALL_RESULT", 1);
        } else {
            resultCodeValue = 1;
        }
        // The checks run in this order. RESULT_OK gives "launched". A code in
        // SIGNATURE_MISMATCH_CODES gives "signature_mismatch". RESULT_CANCELED with code 1, as
        // with null data, gives "cancelled". Everything else gives "failed". Example: a cancel
        // with no data gives "cancelled".
        pendingInstall.c(resultCode == RESULT_OK ? "launched" : !PackageInstallChannel.SIGNATURE_MISMATCH_CODES.contains(resultCodeValue) ? (resultCode == RESULT_CANCELED && resultCodeValue == 1) ? "cancelled" : "failed" : "signature_mismatch");
    }

    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Marks that the user is leaving, so that onStop may apply a pending app-icon switch.
        this.appIconSelector.leaving = true;
        if (isPipAvailable()) {
            Boolean autoEnter = null;
            boolean enterBelowS = true;
            // Picture-in-picture is entered manually only on API 26 to 30, when auto-PiP is
            // enabled and the app-op allows it; from API 31 this method does nothing further.
            if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 31) {
                enterBelowS = false;
            } else if (this.autoPipEnabled && isPipPermitted()) {
                enterBelowS = true;
            } else {
                enterBelowS = false;
            }
            if (enterBelowS) {
                try {
                    // Dart is notified on the pip channel before picture-in-picture is requested;
                    // autoEnter is still null, so the arguments are null and no auto-enter flag is
                    // set in the params.
                    EngineHandle flutterEngine = this.delegate.engine;
                    if (flutterEngine != null) {
                        DartExecutorHandle dartExecutor = flutterEngine.dartExecutor;
                        if (dartExecutor != null) {
                            Semaphore messenger = dartExecutor.messenger;
                            if (messenger != null) {
                                MethodChannel pipChannel = new MethodChannel(messenger, this.pipChannelName);
                                pipChannel.invokeMethod("onAutoPipEntering", autoEnter, (a) null);
                            }
                        }
                    }

                    PictureInPictureParams params = buildPipParams(this.pipAspectWidth, this.pipAspectHeight, autoEnter);
                    PlatformCompat.enterPictureInPicture(this, params);
                } catch (Exception e) {
                    Log.w("PlezyActivity", "Failed to enter auto-PiP", e);
                }
            }
        }
    }

    @Override
    public final void onStop() {
        boolean releaseCustomIcon = true;
        this.isStarted = false;
        // On TV, records that onStart should run the resume task on the overlay.
        if (isTv()) {
            this.pendingTvResume = true;
        }
        AppIconSelection iconSelection = this.appIconSelector;
        Activity activity = iconSelection.activity;
        // The icon is switched only when the activity is leaving (after a user leave hint) or
        // finishing, and only when it is not in picture-in-picture.
        if (!iconSelection.leaving && !activity.isFinishing()) {
            releaseCustomIcon = false;
        }
        if (releaseCustomIcon && !activity.isInPictureInPictureMode()) {
            AppIconSwitcher switcher = (AppIconSwitcher) iconSelection.switcher.getValue();
            String nextIcon = switcher.pendingIcon;
            if (nextIcon != null) {
                // The pending icon is cleared before the switch, so each requested icon is
                // attempted once, even if the switch throws.
                switcher.pendingIcon = null;
                try {
                    switcher.iconManager.switchTo(nextIcon);
                } catch (Exception ex) {
                    Log.w("AppIconSelection", "Could not switch the app icon to " + nextIcon, ex);
                }
            }
        }
        super.onStop();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPipMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPipMode, newConfig);
        EngineHandle flutterEngine = this.delegate.engine;
        if (flutterEngine != null) {
            MethodChannel channel = new MethodChannel(flutterEngine.dartExecutor.messenger, this.pipChannelName);
            channel.invokeMethod("onPipChanged", Boolean.valueOf(isInPipMode), null);
            EnginePlugin videoPlugin = flutterEngine.pluginRegistry.plugins.get(VideoPlugin.class);
            if (videoPlugin != null) {
                VideoPlugin videoInstance = videoPlugin instanceof VideoPlugin ? (VideoPlugin) videoPlugin : null;
                if (videoInstance != null) {
                    Activity activityOnPip = videoInstance.activity;
                    if (activityOnPip != null) {
                        activityOnPip.runOnUiThread(new PipChangedTask(videoInstance, isInPipMode));
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean persistenceReady = false;
        synchronized (initLock) {
            if (!startupStarted) {
                startupStarted = true;
                try {
                    deviceInfo = StartupPhaseStore.load(this);
                    SharedPreferences activityPrefs = getSharedPreferences("plezy_exit_diagnostics", MODE_PRIVATE);
                    exitDiagnostics = new PhaseStore(new PrefsReader(activityPrefs, 0), new PrefsWriter(activityPrefs, 0));
                    persistenceReady = true;
                } catch (Throwable e) {
                    Log.w("PlezyActivity", "Startup phase persistence unavailable");
                }
            }
        }
        if (persistenceReady) {
            reportStartupPhase("native_on_create", null);
        }
        SharedPreferences prefs = getSharedPreferences("plezy_prefs", MODE_PRIVATE);
        String themeColorName = prefs.getString("splash_theme", null);
        Number backgroundColor = null;
        if (themeColorName != null) {
            // Switches on the hash and then confirms with equals: "dark" and "light" get fixed
            // colors and "oled" gets black. A missing or unknown theme leaves the default
            // background.
            switch (themeColorName.hashCode()) {
                case 3075958: if (themeColorName.equals("dark")) {
                    backgroundColor = Color.parseColor("#0E0F12");
                    break;
                }
                break;
                case 3413820: if (themeColorName.equals("oled")) {
                    backgroundColor = Color.BLACK;
                    break;
                }
                break;
                case 102970646: if (themeColorName.equals("light")) backgroundColor = Color.parseColor("#F7F7F8");
            }
        }
        if (backgroundColor != null) getWindow().getDecorView().setBackgroundColor(backgroundColor.intValue());
        super.onCreate(savedInstanceState);
        this.lastConfiguration = new Configuration(getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 31) {
            getSplashScreen().setOnExitAnimationListener(new SplashExitListener());
        }
        if (Build.VERSION.SDK_INT >= 26) PlatformCompat.configureDecorView(getWindow().getDecorView());
        ViewGroup rootContent = (ViewGroup) findViewById(android.R.id.content);
        InsetsFrame insetsViewLocal = new InsetsFrame(this);
        // Moves every existing child under the insets frame, always taking index 0. Each child is
        // removed before it is re-added because a view can have only one parent.
        while (rootContent.getChildCount() > 0) {
            View firstChild = rootContent.getChildAt(0);
            rootContent.removeViewAt(0);
            insetsViewLocal.addView(firstChild);
        }
        rootContent.addView(insetsViewLocal, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        insetsViewLocal.setOnApplyWindowInsetsListener(new InsetsListener(this));
        this.insetsView = insetsViewLocal;
        if (isTv()) {
            // On TV, the Flutter view is allowed to take focus only after its descendants decline
            // it. A 1x1 fallback view is added, and it takes focus if the group already holds
            // focus.
            View appView = findViewById(FlutterHostActivity.FLUTTER_VIEW_ID);
            ViewGroup viewGroup = appView instanceof ViewGroup ? (ViewGroup) appView : null;
            if (viewGroup != null) {
                viewGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                View fallbackFocus = new FallbackFocusView(this, this, viewGroup);
                viewGroup.addView(fallbackFocus, new FrameLayout.LayoutParams(1, 1));
                if (viewGroup.isFocused()) fallbackFocus.requestFocus();
            }
        }
        boolean coldStart = true;
        Intent onCreateIntent = getIntent();
        // Relaunches from recents must not replay the original deep link
        if (((onCreateIntent != null ? onCreateIntent.getFlags() : 0) & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) coldStart = false;
        // A restored instance state also skips the launch link, so only a fresh, non-history
        // launch handles it.
        if (savedInstanceState == null && coldStart) handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, every new intent is handled, with no history-flag check.
        handleIntent(intent);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.isStarted = true;
        // Clears the leaving flag set by onUserLeaveHint, so a later onStop does not switch the
        // icon unless the user leaves again.
        this.appIconSelector.leaving = false;
        if (this.pendingTvResume) {
            OverlayView overlay = this.pipOverlay;
            if (overlay != null) overlay.post(new ViewTask(this, 17, overlay));
        }
    }

    /**
     * Maps the music stream volume onto 0..1 relative to the stream minimum. With min 0, max 15
     * and current 9 the result is 0.6; with min 1, max 15 and current 8 it is 7/14 = 0.5. If max
     * is not above min, it returns 0.0.
     */
    public final double getVolume() {
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamMin = Build.VERSION.SDK_INT >= 28 ? AudioCompat.getStreamMinVolume(audioManager) : 0;
        if (streamMax <= streamMin) return 0.0;
        return (RangeUtils.coerceIn(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), streamMin, streamMax) - streamMin) / (double) (streamMax - streamMin);
    }

    public final void setVolumeFraction(double fraction) {
        AudioManager audioManager = (AudioManager) getSystemService("audio");
        int streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int streamMin = Build.VERSION.SDK_INT >= 28 ? AudioCompat.getStreamMinVolume(audioManager) : 0;
        // The inverse of getVolume: fraction 0.5 with range 0..15 gives 7.5, which is rounded and
        // clamped back into range. Flags 0 request no system volume UI.
        double targetVolume = (RangeUtils.coerceIn(fraction, 0.0, 1.0) * (streamMax - streamMin)) + streamMin;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, RangeUtils.coerceIn(ResultUtils.roundToInt(targetVolume), streamMin, streamMax), 0);
    }

    public final double getBrightness() {
        float screenBrightness = getWindow().getAttributes().screenBrightness;
        // A negative window brightness means no override is set. In that case the system setting
        // (0..255) is scaled instead, so 128 gives about 0.502; if the setting is missing, 0.5 is
        // returned.
        if (screenBrightness >= 0.0f) return RangeUtils.coerceIn(screenBrightness, 0.0f, 1.0f);
        try {
            return RangeUtils.coerceIn(Settings.System.getInt(getContentResolver(), "screen_brightness"), 0, 255) / 255.0;
        } catch (Settings.SettingNotFoundException e) {
            return 0.5;
        }
    }

    public final void setBrightness(double fraction) {
        // The original value is saved only on the first call, so repeated adjustments still
        // restore the value from before the first one.
        if (this.savedBrightness == null) {
            this.savedBrightness = getWindow().getAttributes().screenBrightness;
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = (float) RangeUtils.coerceIn(fraction, 0.0, 1.0);
        getWindow().setAttributes(layoutParams);
    }

    public final void restoreBrightness() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // -1.0 means no window override, so the system brightness applies when nothing was saved.
        attrs.screenBrightness = this.savedBrightness != null ? this.savedBrightness : -1.0f;
        getWindow().setAttributes(attrs);
        this.savedBrightness = null;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // While the keyboard assist is active, budget remains and the keyboard is visible, every
        // D-pad key event is consumed, including key-ups and repeats. Only a fresh key-down at
        // least 1000 ms after the last restart restarts input. Example: a budget of 3 allows three
        // restarts, after which keys pass to the superclass again.
        if (this.imeAssistActive && this.imeRestartBudget > 0) {
            int pressKey = event.getKeyCode();
            if (pressKey == KeyEvent.KEYCODE_DPAD_UP || pressKey == KeyEvent.KEYCODE_DPAD_DOWN || pressKey == KeyEvent.KEYCODE_DPAD_LEFT
                    || pressKey == KeyEvent.KEYCODE_DPAD_RIGHT || pressKey == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (isImeVisible()) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        long currentTime = SystemClock.uptimeMillis();
                        if (currentTime - this.lastImeRestartTime >= 1000) {
                            this.lastImeRestartTime = currentTime;
                            this.imeRestartBudget--;
                            View view = findViewById(FlutterHostActivity.FLUTTER_VIEW_ID);
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                                imm.restartInput(view);
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public final void handleIntent(Intent intent) {
        String link = null;
        Uri linkUri = null;
        if (intent != null) {
            linkUri = intent.getData();
        }
        if (linkUri != null) {
            String scheme = linkUri.getScheme();
            if (scheme != null) {
                String lowerScheme = scheme.toLowerCase(Locale.ROOT);
                if (lowerScheme.equals("popcorntime")) {
                    link = linkUri.toString();
                } else if (DeepLinkChannel.ALTERNATE_SCHEMES.contains(lowerScheme)) {
                    link = linkUri.buildUpon().scheme("popcorntime").build().toString();
                } else if ((lowerScheme.equals("https") || lowerScheme.equals("http"))
                        && "apps.itspopcorntime.com".equalsIgnoreCase(linkUri.getHost())) {
                    // getPathSegments returns decoded segments, while the query is kept in its
                    // encoded form; a web link with no path produces no link.
                    List<String> segments = linkUri.getPathSegments();
                    String mediaType = (String) CollectionsJoiner.firstOrNull(segments);
                    if (mediaType != null) {
                        String rest = CollectionsJoiner.joinToString(CollectionsJoiner.drop(1, segments), "/", null, null, null, 62);
                        String query = linkUri.getEncodedQuery();
                        StringBuilder builder = new StringBuilder();
                        builder.append("popcorntime://");
                        builder.append(mediaType);
                        if (rest.length() > 0) {
                            builder.append('/');
                            builder.append(rest);
                        }
                        if (!(query == null || query.length() == 0)) {
                            builder.append('?');
                            builder.append(query);
                        }
                        link = builder.toString();
                    }
                }
            }
        }
        if (link != null) {
            DeepLinkChannel linkHandler = this.linkHandler;
            // The link is stored in the static pendingLink whether or not a channel is attached;
            // it is sent to Dart right away only when the handler already has a channel.
            DeepLinkChannel.pendingLink = link;
            MethodChannel linkChannel = linkHandler.channel;
            if (linkChannel != null) {
                Map<String, String> linkArgs = Collections.singletonMap("url", link);
                linkChannel.invokeMethod("onLink", linkArgs, new LinkReplyCallback(link));
            }
        }
    }

    public final boolean isTv() {
        // Recomputes the full capability map on every call; the value is always a non-null
        // Boolean.
        Object isTvValue = getDeviceCapabilities().get("isTv");
        return (Boolean) isTvValue;
    }

    public final boolean isImeVisible() {
        // Below API 30 this always returns false, so dispatchKeyEvent never consumes keys on those
        // versions.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsets rootWindowInsets = getWindow().getDecorView().getRootWindowInsets();
            if (rootWindowInsets != null && rootWindowInsets.isVisible(WindowInsets.Type.ime())) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPipPermitted() {
        AppOpsManager appOps = (AppOpsManager) getSystemService("appops");
        // Only MODE_ALLOWED counts as permitted.
        return appOps.checkOpNoThrow("android:picture_in_picture", getApplicationInfo().uid, getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public final boolean isPipAvailable() {
        // TV devices are excluded even when the system reports the picture-in-picture feature.
        return !isTv() && getPackageManager().hasSystemFeature("android.software.picture_in_picture");
    }

    public final void reportStartupPhase(String phase, a reply) {
        // Null or unknown phase names are not recorded and get a false reply. Known names map to a
        // stage: "main_screen" keeps its name, the three binding and credential phases map to
        // "authentication", and all others map to "startup". Example: "credentials_loaded" records
        // "authentication".
        if (phase == null || !StartupPhases.NAMES.contains(phase)) {
            phase = null;
        }
        if (phase != null) {
            String stage;
            switch (phase) {
                case "main_screen":
                    stage = "main_screen";
                    break;
                case "binding_settled":
                case "binding_started":
                case "credentials_loaded":
                    stage = "authentication";
                    break;
                default:
                    stage = "startup";
                    break;
            }
            // The stage is recorded on the calling thread before the phase task is submitted, so
            // it is stored even if submission fails.
            StartupPhaseStore.recordStage(this, stage);
            try {
                ((ExecutorService) executor.getValue()).execute(new ActivityTask(phase, reply, this, 14));
                return;
            } catch (Throwable e) {
                Log.w("PlezyActivity", "Startup phase update could not start");
                if (reply != null) {
                    try {
                        reply.c(Boolean.FALSE);
                    } catch (Throwable replyError) {
                        Log.w("PlezyActivity", "Startup phase reply failed");
                    }
                }
                return;
            }
        }
        if (reply != null) {
            try {
                reply.c(Boolean.FALSE);
            } catch (Throwable e) {
                Log.w("PlezyActivity", "Startup phase reply failed");
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        Integer grantedCode;
        PermissionChannel permissionHandlerInstance = this.permissionHandler;
        // Only request code 24225 belongs to the permission handler; other codes go to the
        // superclass.
        if (requestCode != 24225) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = false;
        // An empty result array, as when the request is interrupted, counts as not granted; only
        // the first result is checked.
        if (grantResults.length == 0) {
            grantedCode = null;
        } else {
            grantedCode = grantResults[0];
        }
        if (grantedCode != null && grantedCode == PackageManager.PERMISSION_GRANTED) granted = true;
        a pending = permissionHandlerInstance.pendingResult;
        if (pending != null) {
            pending.c(granted);
        }
        permissionHandlerInstance.pendingResult = null;
    }

    public final Map getDeviceCapabilities() {
        PackageManager manager = getPackageManager();
        // Each TV signal adds a reason, and no touchscreen counts as one. isTv is true when there
        // is any reason and the device is not automotive. Example: a tablet without a touchscreen
        // counts as TV, while an automotive device with leanback does not. hasFakeTouch is
        // reported but never adds a reason.
        int modeCode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        boolean isTelevisionUiMode = modeCode == Configuration.UI_MODE_TYPE_TELEVISION;
        boolean hasTelevisionFeature = manager.hasSystemFeature("android.hardware.type.television");
        boolean hasLeanback = manager.hasSystemFeature("android.software.leanback");
        // A vendor-specific TV feature flag, treated like the standard television feature.
        boolean hasFireTvFeature = manager.hasSystemFeature("amazon.hardware.fire_tv");
        boolean hasTouchscreen = manager.hasSystemFeature("android.hardware.touchscreen");
        boolean hasFakeTouch = manager.hasSystemFeature("android.hardware.faketouch");
        boolean isAutomotiveDevice = manager.hasSystemFeature("android.hardware.type.automotive");
        ArrayList<String> reasons = new ArrayList<>();
        if (isTelevisionUiMode) {
            reasons.add("ui_mode_television");
        }
        if (hasTelevisionFeature) {
            reasons.add("television_feature");
        }
        if (hasLeanback) {
            reasons.add("leanback");
        }
        if (hasFireTvFeature) {
            reasons.add("fire_tv");
        }
        if (!hasTouchscreen) {
            reasons.add("no_touchscreen");
        }
        boolean isTv = !isAutomotiveDevice && !reasons.isEmpty();
        return MapUtils.mapOf(new ValuePair("isTv", Boolean.valueOf(isTv)),
                new ValuePair("isAutomotive", Boolean.valueOf(isAutomotiveDevice)), new ValuePair("reasons", reasons),
                new ValuePair("isTelevisionUiMode", Boolean.valueOf(isTelevisionUiMode)),
                new ValuePair("hasTelevisionFeature", Boolean.valueOf(hasTelevisionFeature)),
                new ValuePair("hasLeanback", Boolean.valueOf(hasLeanback)),
                new ValuePair("hasFireTvFeature", Boolean.valueOf(hasFireTvFeature)),
                new ValuePair("hasTouchscreen", Boolean.valueOf(hasTouchscreen)),
                new ValuePair("hasFakeTouch", Boolean.valueOf(hasFakeTouch)), new ValuePair("manufacturer", Build.MANUFACTURER),
                new ValuePair("model", Build.MODEL));
    }

    /**
     * A failing reply is logged and swallowed, so the caller never sees the exception.
     */
    public static void replyExitDiagnostics(a callback, Map diagnostics) {
        try {
            callback.c(diagnostics);
        } catch (Throwable replyError) {
            Log.w("PlezyActivity", "Previous exit diagnostics reply failed");
        }
    }

    /**
     * Takes the first entry of the exit history, sanitizes its fields into a report, and returns a
     * summary only when this exit's fingerprint differs from the stored one and storing it
     * succeeds. It returns null when there is no history, when the exit was already reported, or
     * when the commit fails.
     */
    public final ExitSummary collectExitReport() throws IOException, NoSuchAlgorithmException {
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        List exitHistory = ExitInfoCompat.getExitReasons(activityManager, getPackageName());
        ApplicationExitInfo exitInfo = (ApplicationExitInfo) CollectionsJoiner.firstOrNull(exitHistory);
        if (exitInfo == null) return null;
        int exitReasonCode = exitInfo.getReason();
        int exitStatusCode = exitInfo.getStatus();
        int exitImportanceCode = exitInfo.getImportance();
        long timestamp = exitInfo.getTimestamp();
        String description = exitInfo.getDescription();
        long memPss = exitInfo.getPss();
        long memRss = exitInfo.getRss();
        String appModel = Build.MODEL;
        int androidSdkInt = Build.VERSION.SDK_INT;
        String[] abis = Build.SUPPORTED_ABIS;
        // An empty ABI array, or a null first entry, gives "unknown".
        String firstAbi = (abis.length == 0 ? null : abis[0]) != null ? abis[0] : "unknown";
        boolean lowRamDevice = activityManager.isLowRamDevice();

        // The last phase comes from the static store; if persistence setup failed, the store is
        // null and the phase stays null.
        PhaseStore phaseStore = exitDiagnostics;
        String previousPhase = null;
        if (phaseStore != null) {
            previousPhase = (String) phaseStore.lastPhase;
        }
        StartupSnapshot capabilities = deviceInfo;

        // Length-prefixed fields hashed into a stable fingerprint of this exit
        Iterable fingerprintParts = ListUtils.listOf(new String[]{String.valueOf(timestamp), String.valueOf(exitReasonCode), String.valueOf(exitStatusCode), String.valueOf(exitImportanceCode)});
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (String elem : (Iterable<String>) fingerprintParts) {
            digest.update(String.valueOf(elem.length()).getBytes(TextCharsets.UTF_8));
            // A fixed separator byte follows each length, and another follows each field.
            digest.update((byte) 0x3A);
            byte[] elemBytes = elem.getBytes(TextCharsets.UTF_8);
            digest.update(elemBytes);
            digest.update((byte) 0x3B);
        }
        byte[] digestBytes = digest.digest();
        // The digest bytes are joined with no separator, using the formatting from
        // SerializerFactory, to form the fingerprint string.
        String fingerprint = ByteArrays.joinToString(digestBytes, "", new SerializerFactory(0), 30);

        String exitReasonLabel = "other";
        // Unmapped reason codes keep the label "other", and user-stopped and user-requested share
        // one label.
        switch (exitReasonCode) {
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED: { exitReasonLabel = "package_updated"; break; }
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE: { exitReasonLabel = "package_state_change"; break; }
            case ApplicationExitInfo.REASON_FREEZER: { exitReasonLabel = "freezer"; break; }
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED: { exitReasonLabel = "dependency_died"; break; }
            case ApplicationExitInfo.REASON_USER_STOPPED:
            case ApplicationExitInfo.REASON_USER_REQUESTED: { exitReasonLabel = "user_requested"; break; }
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE: { exitReasonLabel = "excessive_resource_usage"; break; }
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE: { exitReasonLabel = "permission_change"; break; }
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE: { exitReasonLabel = "initialization_failure"; break; }
            case ApplicationExitInfo.REASON_ANR: { exitReasonLabel = "anr"; break; }
            case ApplicationExitInfo.REASON_CRASH_NATIVE: { exitReasonLabel = "native_crash"; break; }
            case ApplicationExitInfo.REASON_CRASH: { exitReasonLabel = "crash"; break; }
            case ApplicationExitInfo.REASON_LOW_MEMORY: { exitReasonLabel = "low_memory"; break; }
            case ApplicationExitInfo.REASON_SIGNALED: { exitReasonLabel = "signaled"; break; }
            case ApplicationExitInfo.REASON_EXIT_SELF: { exitReasonLabel = "exit_self"; break; }
        }

        // Collapse whitespace runs and drop control characters, capped at 80 chars
        int modelLen = appModel.length();
        if (modelLen > 80) modelLen = 80;
        StringBuilder modelBuilder = new StringBuilder(modelLen);
        boolean pendingSpace = false;
        for (int i = 0; i < appModel.length(); i++) {
            char ch = appModel.charAt(i);
            int builtLength = modelBuilder.length();
            if (builtLength < 80) {
                boolean isSpace = ImmutableListFactory.isWhitespace(ch);
                if (!isSpace && !Character.isISOControl(ch)) {
                    if (pendingSpace && modelBuilder.length() < 80) {
                        modelBuilder.append(' ');
                    }
                    if (modelBuilder.length() < 80) {
                        modelBuilder.append(ch);
                    }
                    pendingSpace = false;
                } else {
                    if (modelBuilder.length() > 0) {
                        pendingSpace = true;
                    }
                }
            }
        }
        String deviceModel = SerialNameValidator.trim(modelBuilder.toString()).toString();
        // A model made only of whitespace or control characters is reported as "unknown".
        if (deviceModel.length() == 0) {
            deviceModel = "unknown";
        }

        String normalizedAbi = "unknown";
        // An ABI outside the known list is reported as "unknown".
        if (ExitInfoSanitizer.KNOWN_ABIS.contains(firstAbi)) {
            normalizedAbi = firstAbi;
        }

        String normalizedPhase;
        // The previous phase is kept only if it is a known phase name, matching the filter used in
        // reportStartupPhase.
        if (previousPhase != null && StartupPhases.NAMES.contains(previousPhase)) normalizedPhase = previousPhase; else normalizedPhase = null;

        StartupSnapshot sanitizedCapabilities = StartupPhaseStore.sanitize(capabilities);

        String sanitizedDescription = null;
        // Applies the sanitizer's four patterns in order, replacing matches with "<pkg>", "#", a
        // space and a space. The result is trimmed, cut to 120 characters, and trimmed again; an
        // empty result becomes null.
        if (description != null) {
            String sanitizedText = description;
            sanitizedText = ExitInfoSanitizer.PACKAGE_PATTERN.replace(sanitizedText, "<pkg>");
            sanitizedText = ExitInfoSanitizer.NUMBER_PATTERN.replace(sanitizedText, "#");
            sanitizedText = ExitInfoSanitizer.SEPARATOR_PATTERN.replace(sanitizedText, " ");
            sanitizedText = ExitInfoSanitizer.WHITESPACE_PATTERN.replace(sanitizedText, " ");
            sanitizedText = SerialNameValidator.trim(sanitizedText).toString();
            sanitizedText = SerialNameValidator.trim(SerialNameValidator.take(120, sanitizedText)).toString();
            sanitizedText = sanitizedText.length() == 0 ? null : sanitizedText;
            sanitizedDescription = sanitizedText;
        }

        // Drop memory readings outside 1..64M
        Long pss = memPss >= 1 && memPss < 67108865L ? Long.valueOf(memPss) : null;
        Long rss = memRss >= 1 && memRss < 67108865L ? Long.valueOf(memRss) : null;

        ExitReport report = new ExitReport(exitReasonLabel, exitStatusCode, exitImportanceCode, timestamp,
                deviceModel, androidSdkInt, normalizedAbi, lowRamDevice, normalizedPhase, sanitizedCapabilities,
                sanitizedDescription, pss, rss, fingerprint);

        // The fingerprint uses the same preferences file as the phase store, through reader and
        // writer variant 1 rather than 0.
        SharedPreferences exitPrefs = getSharedPreferences("plezy_exit_diagnostics", MODE_PRIVATE);
        PrefsReader storedFingerprint = new PrefsReader(exitPrefs, 1);
        PrefsWriter commitFingerprint = new PrefsWriter(exitPrefs, 1);
        // Report each exit only once
        synchronized (new LockToken(0)) {
            // A new fingerprint is committed before the summary is returned. If the commit reports
            // failure, null is returned, so a summary is only produced once the fingerprint has
            // been stored.
            if (!KotlinIntrinsics.areEqual(storedFingerprint.invoke(), fingerprint)) {
                if (!(Boolean) commitFingerprint.invoke(fingerprint)) {
                    return null;
                }
                return report.toSummary();
            }
        }
        // Reached when the stored fingerprint equals this exit's fingerprint, so an exit that was
        // already reported yields null.
        return null;
    }
}
