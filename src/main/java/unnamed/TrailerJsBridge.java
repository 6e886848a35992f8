package unnamed;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * The trailer page's "PlezyTrailer" object. The page calls it on a thread of the WebView's own
 * when the player gives up with an error or the video ends; either call ends the trailer on the
 * activity's UI thread.
 */
public final class TrailerJsBridge {
	private final Activity activity;

	public TrailerJsBridge(final Activity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void failed(final int code) {
		Log.d("YoutubeTrailer", "player error " + code);
		activity.runOnUiThread(activity::finish);
	}

	@JavascriptInterface
	public void ended() {
		activity.runOnUiThread(activity::finish);
	}
}
