/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the options of its Android part. */
package io.sentry.android.core;

import io.sentry.SentryOptions;

public final class SentryAndroidOptions extends SentryOptions {
    public final DebugImagesLoader debugImagesLoader = new DebugImagesLoader();
}
