/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): how a transaction finishes. */
package io.sentry;

public final class TransactionOptions {
    /** Idle timeout in milliseconds: the transaction finishes once it is idle; null when not set. */
    public Long g;
    /** Wait for all children to finish before finishing. */
    public boolean f;
}
