package unnamed;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.Set;

// Hands links to the Dart side as onLink {url}; a link stays pending until the Dart side took it.
public final class DeepLinkChannel {
    public static final String CHANNEL_NAME = "com.plezy/deep_link";
    // Other schemes that open the app, rewritten to its own.
    public static final Set<String> ALTERNATE_SCHEMES = Collections.singleton("plezy");
    public static volatile String pendingLink;
    public MethodChannel channel;

    // Attaches the Dart side's channel and sends it the link that is still pending.
    public void attach(Semaphore messenger) {
        channel = new MethodChannel(messenger, CHANNEL_NAME);
        String link = pendingLink;
        if (link != null) {
            channel.invokeMethod("onLink", Collections.singletonMap("url", link), new LinkReplyCallback(link));
        }
    }
}
