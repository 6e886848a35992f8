/*
 * Robolectric tests of YoutubeTrailerActivity built with a videoId extra. A valid id loads an
 * inline player page into a WebView with the PlezyTrailer JavaScript bridge, and a bad id finishes
 * the activity at once with no WebView. Keys are turned into JavaScript calls on the page, bridge
 * reports from another thread finish the activity on the main thread, and destroy blanks and
 * destroys the WebView.
 */
package com.beldevex.plezy;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import unnamed.TrailerJsBridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTrailerActivityTest {
    private static final String ID = "dQw4w9WgXcQ";

    /**
     * setup() runs create through resume, so by the time this returns, either the WebView exists
     * or the activity is already finishing.
     */
    private static ActivityController<YoutubeTrailerActivity> start(String videoId) {
        return Robolectric.buildActivity(YoutubeTrailerActivity.class, new Intent().putExtra("videoId", videoId)).setup();
    }

    @Test
    public void validIdLoadsThePlayerPage() {
        // Spaces around the id are trimmed before it is checked and placed in the page.
        YoutubeTrailerActivity activity = start("  dQw4w9WgXcQ ").get();
        WebView webView = activity.webView;
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && !settings.getMediaPlaybackRequiresUserGesture());
        // The page is loaded as data under a base URL instead of being fetched, and the window
        // keeps the screen on.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("https://apps.itspopcorntime.com/", page.baseUrl);
        assertTrue(page.data.startsWith("<!DOCTYPE html>\n<html>\n<head>"));
        assertTrue(page.data.contains("videoId: 'dQw4w9WgXcQ',"));
        assertTrue(shadowOf(webView).getJavascriptInterface("PlezyTrailer") instanceof TrailerJsBridge);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void badIdsFinishWithoutAWebView() {
        // Each of these is rejected: null, blank, one character too short, one too long, and one
        // with a quote.
        for (String id : new String[] {null, "   ", "dQw4w9WgXc", "dQw4w9WgXcQQ", "dQw4w9'gXcQ"}) {
            YoutubeTrailerActivity activity = start(id).get();
            assertTrue(id, activity.isFinishing() && activity.webView == null);
        }
    }

    @Test
    public void keysDriveThePage() {
        YoutubeTrailerActivity activity = start(ID).get();
        ShadowWebView page = shadowOf(activity.webView);
        // Each key is consumed and evaluates one page function: the A button toggles, media play
        // and pause map directly, skip forward seeks by 10 and D-pad left by -10.
        Object[][] keys = {{KeyEvent.KEYCODE_BUTTON_A, "PlezyToggle()"}, {KeyEvent.KEYCODE_MEDIA_PLAY, "PlezyPlay()"},
                {KeyEvent.KEYCODE_MEDIA_PAUSE, "PlezyPause()"}, {KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD, "PlezySeek(10)"},
                {KeyEvent.KEYCODE_DPAD_LEFT, "PlezySeek(-10)"}};
        for (Object[] key : keys) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, (Integer) key[0])));
            assertEquals(key[1], page.getLastEvaluatedJavascript());
        }
        // An unmapped key is not consumed and leaves the activity running, while Escape is
        // consumed and finishes it.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_Q, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageReportsEndTheTrailerOnTheUiThread() throws InterruptedException {
        for (int call = 0; call < 2; call++) {
            YoutubeTrailerActivity activity = start(ID).get();
            TrailerJsBridge bridge = (TrailerJsBridge) shadowOf(activity.webView).getJavascriptInterface("PlezyTrailer");
            // failed(150) in the first round and ended in the second are called from a separate
            // thread. The activity finishes only once the main looper runs, so the bridge hands
            // the finish to the UI thread.
            Thread webViewThread = new Thread(call == 0 ? () -> bridge.failed(150) : bridge::ended);
            webViewThread.start();
            webViewThread.join();
            assertFalse(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void destroyBlanksAndDestroysTheView() {
        ActivityController<YoutubeTrailerActivity> controller = start(ID);
        WebView webView = controller.get().webView;
        controller.pause().stop().destroy();
        // On destroy the WebView is made to load about:blank and is destroyed, and the activity's
        // field is cleared.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).wasDestroyCalled() && controller.get().webView == null);
    }
}
