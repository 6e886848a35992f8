/*
 * Plays a trailer full screen in a WebView. onCreate checks the video id from the intent, sets up
 * the WebView with JavaScript and a bridge object, and loads an inline page that builds the IFrame
 * player. onKeyDown then turns remote keys into calls to the page's helper functions through the
 * webView field. onCreate sets that field and onDestroy clears it. The page retries a failed
 * player once on a second host, then reports the final error or the end of playback to the bridge.
 * The field stays null before setup, after destroy, and when a bad id ends onCreate early.
 */
package com.beldevex.plezy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import unnamed.IndentTrimming;
import unnamed.StringTrimming;
import unnamed.TrailerJsBridge;
import unnamed.TrailerWebViewClient;

/**
 * Full-screen YouTube trailer player. The video runs in a WebView through the
 * YouTube IFrame API; remote and keyboard keys are forwarded to small JS
 * helpers in the page, and the page reports errors and the end of playback
 * back through the "PlezyTrailer" JS bridge.
 */
public final class YoutubeTrailerActivity extends Activity {

    /**
     * A constant of zero that nothing in this class reads.
     */
    public static final int REQUEST_CODE = 0;

    /**
     * Assigned only after the page starts loading. Key handling and onDestroy check it for null,
     * because an activity finished for a bad id never assigns it.
     */
    public WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from timing out while a trailer plays with no input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);

        String videoId = getIntent().getStringExtra("videoId");
        // The id is trimmed before it is checked, so an id padded with spaces still passes. A
        // missing extra stays null here and becomes an empty string next, which then fails the
        // length test because 0 is not 11.
        if (videoId != null) videoId = StringTrimming.trim(videoId).toString();
        if (videoId == null) videoId = "";
        // A YouTube video id is 11 characters; it is inserted into the page's script.
        if (videoId.length() != 11 || !videoId.matches("[A-Za-z0-9_-]+")) {
            // Finishing here happens before any WebView exists, so webView stays null and
            // onDestroy skips its cleanup.
            finish();
            return;
        }

        WebView wv = new WebView(this);
        wv.setBackgroundColor(Color.BLACK);
        WebSettings ws = wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        // Lets the playVideo call in the page's onReady start playback without a tap.
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // The page checks window.PlezyTrailer before calling failed(code) or ended(), so it only
        // reports when this bridge is registered.
        wv.addJavascriptInterface(new TrailerJsBridge(this), "PlezyTrailer");
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new TrailerWebViewClient(this));

        // The id is spliced into a single-quoted JavaScript string, so the strict length and
        // character check above keeps it from breaking the script. The base URL matches the origin
        // and widget_referrer player vars. attempt starts at 0 with two hosts, so onError retries
        // only once. Codes 2 and 100 skip the retry. For example, error 150 on the first host sets
        // attempt to 1 and rebuilds the player on the second host, and a second 150 calls
        // failed(150).
        wv.loadDataWithBaseURL(
                "https://apps.itspopcorntime.com/",
                IndentTrimming.trimIndent("\n    <!DOCTYPE html>\n    <html>\n    <head>\n      <meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"/>\n      <style>\n        html,body{margin:0;padding:0;background:#000;width:100%;height:100%;overflow:hidden;}\n        #player{position:absolute;inset:0;width:100%;height:100%;}\n      </style>\n    </head>\n    <body>\n      <div id=\"player\"></div>\n      <script>\n        var tag = document.createElement('script');\n        tag.src = \"https://www.youtube.com/iframe_api\";\n        document.body.appendChild(tag);\n        var player;\n        var hosts = ['https://www.youtube.com', 'https://www.youtube-nocookie.com'];\n        var attempt = 0;\n        function makePlayer() {\n          player = new YT.Player('player', {\n            videoId: '"
                        + videoId
                        + "',\n            host: hosts[attempt],\n            playerVars: {\n              autoplay: 1,\n              controls: 0,\n              modestbranding: 1,\n              rel: 0,\n              fs: 0,\n              iv_load_policy: 3,\n              disablekb: 1,\n              playsinline: 1,\n              origin: 'https://apps.itspopcorntime.com',\n              widget_referrer: 'https://apps.itspopcorntime.com/'\n            },\n            events: {\n              onReady: function(e) {\n                try { e.target.setPlaybackQuality('highres'); } catch (err) {}\n                try { e.target.playVideo(); } catch (err) {}\n              },\n              onError: function(e) {\n                // 2 bad id, 5 html5, 100 removed, 101/150 embedding off,\n                // 152/153 embedder rejected. Retry once on nocookie.\n                if (attempt + 1 < hosts.length && e.data !== 2 && e.data !== 100) {\n                  attempt++;\n                  try { player.destroy(); } catch (err) {}\n                  if (!document.getElementById('player')) {\n                    document.body.insertAdjacentHTML('afterbegin', '<div id=\"player\"></div>');\n                  }\n                  makePlayer();\n                } else if (window.PlezyTrailer) {\n                  PlezyTrailer.failed(e.data);\n                }\n              },\n              onStateChange: function(e) {\n                if (e.data === YT.PlayerState.ENDED && window.PlezyTrailer) {\n                  PlezyTrailer.ended();\n                }\n              }\n            }\n          });\n        }\n        function onYouTubeIframeAPIReady() { makePlayer(); }\n        function PlezyToggle(){ if(!player) return; var s=player.getPlayerState();\n          if(s===YT.PlayerState.PLAYING) player.pauseVideo(); else player.playVideo(); }\n        function PlezyPlay(){ if(player) player.playVideo(); }\n        function PlezyPause(){ if(player) player.pauseVideo(); }\n        function PlezySeek(delta){ if(!player) return; var t=player.getCurrentTime();\n          player.seekTo(Math.max(0, t+delta), true); }\n      </script>\n    </body>\n    </html>\n  "),
                "text/html", "UTF-8", "https://apps.itspopcorntime.com/");

        webView = wv;
        setContentView(wv, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Gives the WebView focus once it is the content view.
        wv.requestFocus(View.FOCUS_DOWN);
    }

    @Override
    public final void onDestroy() {
        WebView wv = webView;
        if (wv != null) {
            // Loading a blank page first stops the playing video and its sound before the view is
            // destroyed. Nulling the field afterwards stops later key events from reaching a
            // destroyed view.
            wv.loadUrl("about:blank");
            wv.stopLoading();
            wv.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // Remote/keyboard keys: BACK/ESC close the player, the others are
    // translated into calls to the page's PlezyToggle/PlezyPlay/PlezyPause/PlezySeek.
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        String js;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                finish();
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                js = "PlezyToggle()";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                js = "PlezyPlay()";
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                js = "PlezyPause()";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                // Seeks 10 seconds. PlezySeek clamps at zero, so a left press at 4 seconds seeks
                // to max(0, 4 - 10) = 0.
                js = "PlezySeek(10)";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                js = "PlezySeek(-10)";
                break;
            default:
                // Any key not listed keeps the activity's default handling.
                return super.onKeyDown(keyCode, event);
        }
        WebView wv = webView;
        // The JavaScript result is ignored. The key still counts as handled when webView is null,
        // so it never falls through to the default handling.
        if (wv != null) wv.evaluateJavascript(js, null);
        return true;
    }
}
