/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the replay capture strategy of a whole session. */
package io.sentry.android.replay.capture;

import io.sentry.SentryOptions;
import io.sentry.protocol.SentryId;

import java.util.concurrent.ExecutorService;

public final class n extends d {
    public n(SentryOptions a, ExecutorService e, SentryId replayId) {
        super(a, e, replayId);
    }
}
