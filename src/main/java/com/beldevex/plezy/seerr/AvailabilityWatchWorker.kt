/*
 * Checks each pinned title against the server from a background worker and posts a notification
 * for every title whose media status reads 5. notifyAvailableWatches first runs a chain of early
 * exits: an empty watchlist, a missing config, notifications being off, or a missing runtime
 * permission. Only after those checks does it make one GET per title. Keys of notified titles
 * collect in a local list. A finally block writes them back even when a later request throws, so
 * notified titles leave the stored watchlist and join the fired list.
 */
package com.beldevex.plezy.seerr

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.beldevex.plezy.PlezyActivity
import com.itspopcorntime.popcorntime.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import unnamed.DeepLinks
import unnamed.SeerrPrefs
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Background watchlist check: for every pinned title, fetch its availability from the
 * server and, once it is available, post a notification. Notified titles are removed
 * from the stored watchlist and added to the stored list of fired keys.
 */
class AvailabilityWatchWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Request and JSON errors are not caught; the run ends as failed, and the titles notified
     * before the error are still saved.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        notifyAvailableWatches()
        Result.success()
    }

    @Throws(IOException::class, JSONException::class)
    fun notifyAvailableWatches() {
        val ctx = applicationContext
        val store = SeerrPrefs(ctx)
        val watchlist = store.readWatchlist()
        if (watchlist.isEmpty()) {
            // With nothing pinned, the unique work under this name is cancelled and the pass ends
            // without touching the stored lists.
            WorkManager.getInstance(ctx).cancelUniqueWork("popcorn_availability_watch")
            return
        }
        val config = store.readConfig() ?: return
        val manager = NotificationManagerCompat.from(ctx)
        // These exits happen before any request, so every pinned title stays stored and is checked
        // again on a later run.
        if (!manager.areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return

        val prefsObj = store.prefs
        val channelName = prefsObj.getString("watchChannelName", null) ?: "Notify me"
        // Creating a channel that already exists is allowed, so calling this on every run keeps
        // the channel name in step with the stored preference.
        if (Build.VERSION.SDK_INT >= 26) {
            ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(WATCH_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT),
            )
        }

        // Holds keys in the order their notifications were posted, and is read only in the finally
        // block.
        val fired = mutableListOf<String>()
        try {
            watchlist.forEach { item ->
                val mediaPath = "/${item.mediaType}/${item.tmdbId}"
                val connection = (URL("${config.baseUrl}/api/v1$mediaPath").openConnection() as HttpURLConnection)
                val available = try {
                    connection.connectTimeout = 15_000
                    connection.readTimeout = 15_000
                    // A redirect is not followed, so it counts as a non-200 answer and the title
                    // is skipped for this run.
                    connection.instanceFollowRedirects = false
                    connection.requestMethod = "GET"
                    connection.setRequestProperty("Accept", "application/json")
                    connection.setRequestProperty("Cookie", "connect.sid=${config.sessionCookie}")
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "HTTP ${connection.responseCode} for $mediaPath")
                        null
                    } else {
                        connection.inputStream.bufferedReader().use { it.readText() }
                    }
                } finally {
                    // Runs even when reading the body throws, so the connection is released before
                    // the error leaves the loop.
                    connection.disconnect()
                }
                if (available != null) {
                    // A body that is not JSON makes this throw, which ends the loop, but the
                    // titles already fired are still saved.
                    val mediaInfo = JSONObject(available).optJSONObject("mediaInfo")
                    // The has() check matters because optInt returns 0 for a missing key, and both
                    // missing and other values leave the title pinned.
                    if (mediaInfo != null && mediaInfo.has("status") && mediaInfo.optInt("status") == 5) {
                        val template = prefsObj.getString("watchTemplate", null) ?: DEFAULT_WATCH_TEMPLATE
                        // With the default template and the title "Dune", this gives "Dune is now
                        // on POPCORN+".
                        val text = template.replace("{title}", item.title).trim()
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            DeepLinks.uri(item.key(), item.title),
                            ctx,
                            PlezyActivity::class.java,
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        // Using the key hash as request code gives each title its own
                        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the intent when the
                        // same key comes back.
                        val pending = PendingIntent.getActivity(
                            ctx,
                            item.key().hashCode(),
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                        )
                        val notification = NotificationCompat.Builder(ctx, WATCH_CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_stat_notification)
                            .setContentTitle(text)
                            .setContentIntent(pending)
                            .setAutoCancel(true)
                            .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                            .build()
                        try {
                            // The "watch:" prefix gives an ID that differs from the plain key hash
                            // that SeerrAvailableWorker uses for the same key.
                            manager.notify("watch:${item.key()}".hashCode(), notification)
                        } catch (_: SecurityException) {
                            Log.d(TAG, "notification not allowed")
                        }
                        fired.add(item.key())
                    }
                }
            }
        } finally {
            if (fired.isNotEmpty()) {
                val firedKeys = fired.toSet()
                // Re-read the watchlist right before writing it back.
                val remaining = store.readWatchlist().filterNot { it.key() in firedKeys }
                // The template and channel name are passed back with the list, using the same
                // fallbacks as above.
                store.saveWatchlist(
                    prefsObj.getString("watchTemplate", null) ?: DEFAULT_WATCH_TEMPLATE,
                    prefsObj.getString("watchChannelName", null) ?: "Notify me",
                    remaining,
                )
                // LinkedHashSet keeps the stored order and drops repeats: stored [a, b] plus fired
                // [b, c] becomes [a, b, c].
                val firedSet = LinkedHashSet(store.readWatchFired())
                fired.forEach { firedSet.add(it) }
                prefsObj.edit().putString("watchFired", SeerrPrefs.toJsonString(firedSet.toList())).apply()
            }
        }
    }

    private companion object {
        const val WATCH_CHANNEL_ID = "availability_watch"
        const val TAG = "AvailabilityWatch"
        const val DEFAULT_WATCH_TEMPLATE = "{title} is now on POPCORN+"
    }
}
