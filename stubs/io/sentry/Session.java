/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a user session. */
package io.sentry;

import java.util.Date;

public final class Session {
    /** When the session started. */
    public final Date o;

    public Session(Date started) {
        this.o = started;
    }
}
