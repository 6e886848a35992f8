package unnamed;

import android.util.Log;

import io.flutter.plugin.common.a;

// The Dart side's answer to onLink: once it took the link, the link is no longer pending.
public final class LinkReplyCallback implements a {
    public final String link;

    public LinkReplyCallback(String link) {
        this.link = link;
    }

    @Override
    public void a() {
        Log.w("DeepLinkChannel", "onLink not handled yet; the link stays pending");
    }

    @Override
    public void b(Object details, String code, String message) {
        Log.w("DeepLinkChannel", "onLink failed: " + code + " " + message);
    }

    @Override
    public void c(Object value) {
        if (link.equals(DeepLinkChannel.pendingLink)) DeepLinkChannel.pendingLink = null;
    }
}
