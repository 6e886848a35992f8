/*
 * Stand-in for the error-reporting SDK's shrunk build (no served artifact): the cache of the
 * native modules (debug images) that the SDK has read; c() clears it so the next read sees
 * modules loaded since.
 */
package io.sentry.android.core;

import java.util.List;

public final class DebugImagesLoader {
    public volatile List<String> images;

    public void c() {
        images = null;
    }
}
