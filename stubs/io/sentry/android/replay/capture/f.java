/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a replay capture strategy that buffers segments; h() counts them. */
package io.sentry.android.replay.capture;

import io.sentry.SentryOptions;

public final class f {
    public final SentryOptions w;
    private volatile int segments;

    public f(SentryOptions w) {
        this.w = w;
    }

    public int h() {
        return segments;
    }

    public void f(int count) {
        segments = count;
    }
}
