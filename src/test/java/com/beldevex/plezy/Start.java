/*
 * Builds either the trailer activity with a videoId or the main activity with a launcher or view
 * intent, chosen by system properties, and prints what the launch produced without asserting
 * anything. For the trailer it prints the WebView's base URL, or none when there is no WebView,
 * and whether the activity is finishing. For the main activity it prints each message the engine's
 * messenger sent to Dart, the registered channel names and the finishing flag, and then runs
 * pause, stop and destroy.
 */
package com.beldevex.plezy;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.Semaphore;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches one activity in its host (Robolectric) as Android would, from the manifest,
 * and prints what it did. Run through the README's start command; not part of the test run.
 * -Dstart=plezy [-Dlink=URI] or -Dstart=trailer -DvideoId=ID.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        if ("trailer".equals(System.getProperty("start"))) {
            Intent intent = new Intent().putExtra("videoId", System.getProperty("videoId"));
            YoutubeTrailerActivity trailer = Robolectric.buildActivity(YoutubeTrailerActivity.class, intent).setup().get();
            WebView webView = trailer.webView;
            // webView is null when the activity rejected the id and finished at once.
            System.out.println("trailer: webView=" + (webView == null ? "none" : "loaded " + shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl)
                    + " finishing=" + trailer.isFinishing());
            return;
        }
        String link = System.getProperty("link");
        // An unset or empty link property gives a launcher start instead of a view intent.
        Intent intent = link == null || link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ActivityController<PlezyActivity> controller = Robolectric.buildActivity(PlezyActivity.class, intent).setup();
        PlezyActivity activity = controller.get();
        for (Semaphore.Invocation call : activity.delegate.engine.dartExecutor.messenger.sentToDart) {
            System.out.println("sent to Dart: " + call.channel + " " + call.method + " " + call.arguments);
        }
        System.out.println("plezy: channels=" + activity.delegate.engine.dartExecutor.messenger.handlers.keySet()
                + " finishing=" + activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
