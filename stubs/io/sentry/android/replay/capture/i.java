/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a captured replay segment. */
package io.sentry.android.replay.capture;

import java.io.File;
import java.util.Date;

public final class i {
    public static final class Segment {
        public final Date timestamp;
        public final File videoFile;

        public Segment(Date timestamp, File videoFile) {
            this.timestamp = timestamp;
            this.videoFile = videoFile;
        }
    }

    public final Segment a;

    public i(Segment a) {
        this.a = a;
    }
}
