package unnamed;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * The trailer WebView's client: the page loads and navigates inside the WebView. The page itself
 * reports errors and the end of playback through its bridge.
 */
public final class TrailerWebViewClient extends WebViewClient {
	public final Activity activity;

	public TrailerWebViewClient(final Activity activity) {
		this.activity = activity;
	}
}
