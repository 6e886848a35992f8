/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the loader of native debug images; c() clears its cache, which here holds nothing. */
package io.sentry.android.core;

public final class DebugImagesLoader {
    public void c() {
    }
}
