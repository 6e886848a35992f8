/*
 * Stores each piece of that state in one private SharedPreferences file, with lists kept as JSON
 * array strings. Every list reader returns EmptyItems.INSTANCE when the entry is absent or fails
 * to parse, so callers never see null. readConfig returns null unless all the required fields
 * exist. mergeCapped combines old and new id lists and keeps only the newest 300, and toJsonString
 * turns such a list into the stored string form.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Persisted per-device Seerr availability + release-watch state: the config,
 * the rolling "notified" dedupe set, the user's release watchlist, and the
 * release-watch's own fired set.
 */
public final class SeerrPrefs {
	public final SharedPreferences prefs;

	public SeerrPrefs(final Context context) {
		// The preferences are opened through the application context rather than the passed one.
		final SharedPreferences app = context.getApplicationContext().getSharedPreferences("popcorn_seerr_available",
				Context.MODE_PRIVATE);
		Objects.requireNonNull(app);
		this.prefs = app;
	}

	public SeerrConfig readConfig() {
		final SharedPreferences prefs = this.prefs;
		final String baseUrl = prefs.getString("baseUrl", null);
		// A config needs baseUrl, cookie and userId all present, otherwise the result is null. The
		// template and channel name fall back to fixed texts when they are missing.
		if (baseUrl != null) {
			final String cookie = prefs.getString("cookie", null);
			if (cookie != null && prefs.contains("userId")) {
				final String titleTemplate;
				final String channelName;
				// Trailing '/' characters are stripped from the base URL before it goes into the
				// config.
				return new SeerrConfig(SerialNameValidator.trimEnd(baseUrl, '/'), cookie,
						prefs.getInt("userId", 0),
						(titleTemplate = prefs.getString("titleTemplate", null)) == null ? "{title} is now available"
								: titleTemplate,
						(channelName = prefs.getString("channelName", null)) == null ? "Request available" : channelName);
			}
		}
		return null;
	}

	public List readWatchFired() {
		final String string = this.prefs.getString("watchFired", null);
		if (string != null) {
			try {
				final JSONArray jsonArray = new JSONArray(string);
				final ArrayList list = new ArrayList();
				for (final int n : RangeUtils.until(0, jsonArray.length())) {
					final String optString = jsonArray.optString(n);
					// Empty strings are left out of the result.
					if (optString.length() > 0) {
						list.add(optString);
					}
				}
				return list;
			} catch (final Exception ex) {
			}
		}
		return EmptyItems.INSTANCE;
	}

	public List readNotified() {
		final String string = this.prefs.getString("notified", null);
		if (string != null) {
			try {
				final JSONArray jsonArray = new JSONArray(string);
				final ArrayList list = new ArrayList();
				for (final int n : RangeUtils.until(0, jsonArray.length())) {
					final String optString = jsonArray.optString(n);
					if (optString.length() > 0) {
						list.add(optString);
					}
				}
				return list;
			} catch (final Exception ex) {
			}
		}
		return EmptyItems.INSTANCE;
	}

	public void saveWatchlist(final String template, final String channelName, final List list) {
		try {
			final JSONArray jsonArray = new JSONArray();
			final Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				final WatchItem item = (WatchItem) iterator.next();
				// The id is written under the same key that readWatchlist reads it back from.
				jsonArray.put(new JSONObject().put("type", item.type).put("", item.id).put("title", item.title));
			}
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, and all three keys change in one edit.
			this.prefs.edit().putString("watchlist", jsonArray.toString()).putString("watchTemplate", template).putString("watchChannelName", channelName).apply();
		} catch (final Throwable thrown) {
			// rethrow lets the checked JSONException escape without a throws clause.
			throw rethrow(thrown);
		}
	}

	public List<WatchItem> readWatchlist() {
		final String string = this.prefs.getString("watchlist", null);
		if (string != null) {
			try {
				final JSONArray jsonArray = new JSONArray(string);
				final ArrayList list = new ArrayList();
				for (final int n : RangeUtils.until(0, jsonArray.length())) {
					final JSONObject optJSONObject = jsonArray.optJSONObject(n);
					WatchItem key = null;
					if (optJSONObject != null) {
						final String optString = optJSONObject.optString("type");
						final int optInt = optJSONObject.optInt("", 0);
						// Only entries typed "movie" or "tv" with an id above zero are kept, so an
						// entry like {"type":"book"} or one with id 0 is dropped.
						if ((KotlinIntrinsics.areEqual(optString, "movie") || KotlinIntrinsics.areEqual(optString, "tv"))
								&& optInt > 0) {
							// optString yields an empty string for a missing title, so the title
							// is never null.
							key = new WatchItem(optString, optInt, Objects.requireNonNull(optJSONObject.optString("title")));
						}
					}
					if (key != null) {
						list.add(key);
					}
				}
				return list;
			} catch (final Exception ex) {
			}
		}
		return EmptyItems.INSTANCE;
	}

	public static String toJsonString(final List list) {
		return new JSONArray(list).toString();
	}

	public static List mergeCapped(final List older, final List newer) {
		// The LinkedHashSet keeps first-insertion order and drops repeats, so older [a, b] merged
		// with newer [b, c] gives [a, b, c].
		final AbstractCollection merged = new LinkedHashSet();
		merged.addAll(older);
		merged.addAll(newer);
		final List list = CollectionsJoiner.toList(merged);
		List subList;
		// Only the last 300 entries are kept, so 305 merged ids lose the first 5. The result is a
		// subList view backed by the merged list.
		if (list.size() > 300) {
			subList = list.subList(list.size() - 300, list.size());
		} else {
			subList = list;
		}
		return subList;
	}

	// Passes a checked exception on without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
