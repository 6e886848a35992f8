/*
 * Robolectric tests of the request and watchlist workers against a local MediaRequestServer that
 * accepts the sid1 cookie. WorkManager runs on synchronous executors and notification permission
 * is granted in setUp, while config writes the server URL, a cookie and user id 7 into SeerrPrefs.
 * run enqueues one worker and polls its state while idling the main looper, and titles reads the
 * posted notification titles. The tests check which requests notify, what is stored as notified or
 * fired, when a worker succeeds, fails or ends its watch, and how the notified list is capped.
 */
package com.beldevex.plezy.seerr;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.*;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.beldevex.plezy.PlezyActivity;

import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MediaRequestServer;
import unnamed.SeerrPrefs;
import unnamed.WatchItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SeerrWorkersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaRequestServer server = new MediaRequestServer("sid1");
    private final SeerrPrefs store = new SeerrPrefs(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private String baseUrl;
    private WorkManager work;

    @Before
    public void setUp() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        baseUrl = server.start();
        work = WorkManager.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // setDelegate(null) drops the test WorkManager so the next test initializes its own.
        WorkManagerImpl.setDelegate(null);
    }

    private SharedPreferences.Editor config(String cookie) {
        return store.prefs.edit().putString("baseUrl", baseUrl + "/").putString("cookie", cookie).putInt("userId", 7);
    }

    private WorkInfo.State run(Class<? extends ListenableWorker> worker) throws Exception {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(worker);
        work.enqueue(request);
        return await(() -> work.getWorkInfoById(request.getId()).get());
    }

    private WorkInfo.State await(Callable<WorkInfo> info) throws Exception {
        // Polls at most 500 times, 10 ms apart, idling the main looper each round, and returns the
        // state once it is finished or at the last round, whatever it is then.
        for (int i = 0; ; i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo.State state = info.call().getState();
            if (state.isFinished() || i == 500) return state;
        }
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        return titles;
    }

    @Test
    public void availableRequestsNotifyOncePerNewKey() throws Exception {
        // Only user 7's requests with status 5 count: movie:4 with status 4 and user 8's request
        // are skipped, movie:1 is already notified, and the repeated movie:2 counts once.
        server.request(7, "movie", 1, 5, "2024-01-09").request(7, "movie", 2, 5, "2024-01-08")
                .request(7, "movie", 2, 5, "2024-01-07").request(7, "tv", 3, 5, "2024-01-06")
                .request(7, "movie", 4, 4, "2024-01-10").request(8, "movie", 10, 5, "2024-01-11")
                .title("movie", 2, new JSONObject().put("title", "Two"))
                .title("tv", 3, new JSONObject().put("name", " ").put("originalName", "Drei"));
        for (int id = 5; id <= 8; id++) server.request(7, "movie", id, 5, "2024-01-0" + (10 - id));
        config("sid1").putString("titleTemplate", "{title} is here").putString("notified", "[\"movie:1\"]").commit();

        assertEquals(WorkInfo.State.SUCCEEDED, run(SeerrAvailableWorker.class));

        // A blank name falls back to originalName, giving Drei, and a title the server does not
        // know leaves "is here". Five notifications are posted, while six new keys are stored.
        assertEquals(Arrays.asList("Two is here", "Drei is here", "is here", "is here", "is here"), titles());
        // The notification id is the key's hashCode, and tapping it opens PlezyActivity with an
        // app link carrying the media type, id and title.
        Intent tap = shadowOf(shadowOf(notifications).getNotification("movie:2".hashCode()).contentIntent).getSavedIntent();
        assertEquals(PlezyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("popcorntime://movie/2?title=Two", tap.getDataString());
        // The stored list keeps the old key first and then the new keys once each.
        assertEquals(Arrays.asList("movie:1", "movie:2", "tv:3", "movie:5", "movie:6", "movie:7", "movie:8"),
                store.readNotified());
    }

    @Test
    public void nothingWithoutConfigOrNotifications() throws Exception {
        server.request(7, "movie", 1, 5, "2024-01-01");
        // Without config nothing is posted. With config but the permission denied, and then with
        // notifications disabled, nothing is posted either and the notified list is never written,
        // though the run succeeds.
        run(SeerrAvailableWorker.class);
        config("sid1").commit();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        run(SeerrAvailableWorker.class);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(WorkInfo.State.SUCCEEDED, run(SeerrAvailableWorker.class));
        assertTrue(titles().isEmpty());
        assertFalse(store.prefs.contains("notified"));
    }

    @Test
    public void refusedAnswerKeepsStateAndNoServerFails() throws Exception {
        server.request(7, "movie", 1, 5, "2024-01-01");
        // A refused cookie still ends SUCCEEDED with nothing stored, while a stopped server makes
        // the run FAILED; the server is started again for tearDown.
        config("stale").commit();
        assertEquals(WorkInfo.State.SUCCEEDED, run(SeerrAvailableWorker.class));
        assertFalse(store.prefs.contains("notified"));
        server.stop();
        config("sid1").commit();
        assertEquals(WorkInfo.State.FAILED, run(SeerrAvailableWorker.class));
        server.start();
    }

    @Test
    public void emptyWatchlistCancelsTheWatch() throws Exception {
        // With no watchlist saved, the periodic watch ends CANCELLED.
        work.enqueueUniquePeriodicWork("popcorn_availability_watch", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(AvailabilityWatchWorker.class, 15, TimeUnit.MINUTES).build());
        assertEquals(WorkInfo.State.CANCELLED,
                await(() -> work.getWorkInfosForUniqueWork("popcorn_availability_watch").get().get(0)));
    }

    @Test
    public void availableWatchedTitleFiresAndLeaves() throws Exception {
        // Status 5 counts as available and 4 does not, and movie 13, which the server does not
        // know, neither fires nor leaves the list.
        server.title("movie", 11, new JSONObject().put("mediaInfo", new JSONObject().put("status", 5)))
                .title("tv", 12, new JSONObject().put("mediaInfo", new JSONObject().put("status", 4)));
        config("sid1").commit();
        store.saveWatchlist("{title} is ready", "Pinned", Arrays.asList(new WatchItem("movie", 11, "Dune"),
                new WatchItem("tv", 12, "Show"), new WatchItem("movie", 13, "Gone")));

        // Only Dune fires, with the saved template, and the channel takes the saved name Pinned.
        // The fired item leaves the watchlist and goes into the fired list.
        assertEquals(WorkInfo.State.SUCCEEDED, run(AvailabilityWatchWorker.class));

        assertEquals(Arrays.asList("Dune is ready"), titles());
        assertEquals("Pinned", notifications.getNotificationChannel("availability_watch").getName());
        List<WatchItem> left = store.readWatchlist();
        assertEquals("tv:12 Show movie:13", left.get(0).key() + " " + left.get(0).title + " " + left.get(1).key());
        assertEquals(Arrays.asList("movie:11"), store.readWatchFired());
    }

    @Test
    public void notifiedKeysKeepTheNewest300() {
        // 299 old keys plus three new ones, one of which (movie:5) is already present, make 301
        // distinct keys. The oldest, movie:0, is dropped to keep 300, so the list starts at
        // movie:1 and ends with tv:2.
        List<String> old = new ArrayList<>();
        for (int i = 0; i < 299; i++) old.add("movie:" + i);
        List<?> merged = SeerrPrefs.mergeCapped(old, Arrays.asList("movie:5", "tv:1", "tv:2"));
        assertEquals(Arrays.asList(300, "movie:1", "tv:2"), Arrays.asList(merged.size(), merged.get(0), merged.get(299)));
    }
}
