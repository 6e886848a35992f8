/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a span of a transaction. */
package io.sentry;

import java.util.Date;

public final class x3 {
    /** Set once the span is finished. */
    public volatile boolean f;
    /** When the span finished, or null. */
    public volatile Date b;
}
