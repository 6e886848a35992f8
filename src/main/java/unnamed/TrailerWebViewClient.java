package unnamed;

import android.app.Activity;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The trailer WebView's client. What the page cannot report through its bridge ends the trailer
 * too: a failed load of the page itself, or a renderer that went away and left the view unusable.
 */
public final class TrailerWebViewClient extends WebViewClient {
	private final Activity activity;

	public TrailerWebViewClient(final Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
		if (request.isForMainFrame()) activity.finish();
	}

	@Override
	public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail) {
		activity.finish();
		return true;
	}
}
