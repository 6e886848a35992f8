/*
 * Lists the user's own requests that the server marks as available and posts a notification for
 * those not seen before. notifyAvailableRequests checks the config and notification permission
 * before any network call. It then fetches one page of requests and reduces it to distinct
 * "type:id" keys whose status is 5, dropping any key already in the stored notified list. The
 * first five new keys each get a detail fetch for a title and a notification. The remaining new
 * keys are stored as notified without one. fetchSeerrJson is the shared GET helper that performs
 * both requests.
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
import androidx.work.WorkerParameters
import com.beldevex.plezy.PlezyActivity
import com.itspopcorntime.popcorntime.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import unnamed.DeepLinks
import unnamed.SeerrConfig
import unnamed.SeerrPrefs
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Reads the user's own available requests from the server and posts a local
 * notification for those not notified before, at most a few per pass. Every key
 * handled is remembered so an item fires only once.
 */
class SeerrAvailableWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Request and JSON errors end the run as failed; the notified list is still written with the
     * keys handled before the error.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        notifyAvailableRequests()
        Result.success()
    }

    @Throws(IOException::class, JSONException::class)
    fun notifyAvailableRequests() {
        val ctx = applicationContext
        val store = SeerrPrefs(ctx)
        val config = store.readConfig() ?: return
        val manager = NotificationManagerCompat.from(ctx)
        if (!manager.areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Asks for the first 50 requests filtered to available, sorted by modified, and limited to
        // this user's ID. A non-200 answer returns null and ends the pass with nothing stored.
        val body = fetchSeerrJson(
            config,
            "/request?take=$FETCH_LIMIT&skip=0&filter=available&sort=modified&requestedBy=${URLEncoder.encode(config.userId.toString(), "UTF-8")}",
        ) ?: return
        val notifiedBefore = store.readNotified().toHashSet()

        val keys = mutableListOf<String>()
        val json = JSONObject(body)
        val results = json.optJSONArray("results")
        if (results != null) {
            // Removes repeats while keeping server order, so two requests for movie 603 give the
            // single key "movie:603".
            val seen = mutableSetOf<String>()
            for (i in 0 until results.length()) {
                val request = results.optJSONObject(i) ?: continue
                val media = request.optJSONObject("media") ?: continue
                val type = media.optString("mediaType")
                val tmdbId = media.optInt("tmdbId", 0)
                // optInt returns 0 for a missing ID, so entries without a positive tmdbId are
                // skipped, as are types other than movie and tv.
                if ((type != "movie" && type != "tv") || tmdbId <= 0) continue
                if (media.optInt("status") != 5) continue
                val key = "$type:$tmdbId"
                if (seen.add(key)) keys.add(key)
            }
        }

        // Only items not notified before; a few of them get a notification, the rest are
        // recorded as notified without one.
        val unseen = keys.filter { it !in notifiedBefore }
        // Returning here skips channel creation when nothing is new.
        if (unseen.isEmpty()) return

        if (Build.VERSION.SDK_INT >= 26) {
            ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, config.channelName, NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
        val nowNotified = mutableListOf<String>()
        // If a request throws, the finally block still records the keys posted so far plus every
        // key past the fifth. The unhandled keys among the first five stay unrecorded and are
        // tried again on the next run.
        try {
            // With 8 new keys, the first 5 in server order get notifications and the last 3 are
            // only recorded in the finally block.
            unseen.take(MAX_PER_PASS).forEach { key ->
                val (type, tmdbId) = key.split(":", limit = 2)
                val detailBody = fetchSeerrJson(config, "/$type/${tmdbId}")
                val title = detailBody?.let { detail ->
                    val result = JSONObject(detail)
                    // optString returns "" for a missing field, so the first non-blank field among
                    // these four wins, and the result is null if all are blank.
                    listOf("title", "name", "originalTitle", "originalName")
                        .map { result.optString(it) }
                        .firstOrNull { it.isNotBlank() }
                }
                // A null title puts an empty string in place of "{title}", and trim then removes
                // the space left at the edge.
                val text = config.template.replace("{title}", title.orEmpty()).trim()
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    DeepLinks.uri(key, title),
                    ctx,
                    PlezyActivity::class.java,
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                val pending = PendingIntent.getActivity(
                    ctx,
                    key.hashCode(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                val notification = NotificationCompat.Builder(ctx, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setContentTitle(text)
                    .setContentIntent(pending)
                    .setAutoCancel(true)
                    .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                    .build()
                try {
                    // The notification ID is the key hash, so a repeat for the same key replaces
                    // the earlier notification instead of adding a second one.
                    manager.notify(key.hashCode(), notification)
                } catch (_: SecurityException) {
                    Log.d(TAG, "notification not allowed")
                }
                nowNotified.add(key)
            }
        } finally {
            // Merge with the stored list, re-read right before writing.
            store.prefs.edit()
                .putString("notified", SeerrPrefs.toJsonString(SeerrPrefs.mergeCapped(store.readNotified(), nowNotified + unseen.drop(MAX_PER_PASS))))
                .apply()
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun fetchSeerrJson(config: SeerrConfig, path: String): String? {
            val connection = URL("${config.baseUrl}/api/v1$path").openConnection() as HttpURLConnection
            return try {
                connection.connectTimeout = 15_000
                connection.readTimeout = 15_000
                connection.instanceFollowRedirects = false
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Cookie", "connect.sid=${config.sessionCookie}")
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // Only the part before '?' is logged, which keeps query values such as the
                    // user ID out of the log.
                    Log.d(TAG, "HTTP ${connection.responseCode} for ${path.substringBefore('?')}")
                    null
                } else {
                    connection.inputStream.bufferedReader().use { it.readText() }
                }
            } finally {
                connection.disconnect()
            }
        }
    }
}

/**
 * These file-level constants are separate from AvailabilityWatchWorker's constants of the same
 * names. FETCH_LIMIT sets the page size, and MAX_PER_PASS caps the notifications posted in one
 * run.
 */
private const val CHANNEL_ID = "seerr_available"
private const val TAG = "SeerrAvailableWorker"
private const val FETCH_LIMIT = 50
private const val MAX_PER_PASS = 5
