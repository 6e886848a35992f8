/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the base of the replay capture strategies, with its options a, background executor e and screen tracking m. */
package io.sentry.android.replay.capture;

import io.sentry.SentryOptions;
import io.sentry.protocol.SentryId;
import kotlin.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public abstract class d {
    /** The screen shown (a), the strategy (b) and the screen changes recorded, from and to (c). */
    public static final class Screens {
        public final AtomicReference<String> a = new AtomicReference<>();
        public final d b;
        public final List<Pair<String, String>> c = new CopyOnWriteArrayList<>();

        Screens(d b) {
            this.b = b;
        }
    }

    public final SentryOptions a;
    public final ExecutorService e;
    public final Screens m = new Screens(this);
    private final SentryId replayId;

    protected d(SentryOptions a, ExecutorService e, SentryId replayId) {
        this.a = a;
        this.e = e;
        this.replayId = replayId;
    }

    /** The id of the replay being captured. */
    public SentryId b() {
        return replayId;
    }
}
