/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a scope keeps what is set on it. */
package io.sentry;

import io.sentry.protocol.SentryId;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Scope implements IScope {
    public interface IWithTransaction {
        void accept(ITransaction transaction);
    }

    public interface IWithPropagationContext {
        void accept(PropagationContext context);
    }

    public final SentryOptions options;
    private final Collection<Object> breadcrumbs = new ConcurrentLinkedQueue<>();
    private volatile ITransaction transaction;
    private volatile SentryId replayId = SentryId.EMPTY_ID;
    private PropagationContext propagationContext = new PropagationContext();

    public Scope(SentryOptions options) {
        this.options = options;
    }

    @Override
    public Session getSession() {
        // Always null in this stub, unlike Sentry's Scope, which returns the session it holds.
        return null;
    }

    @Override
    public ITransaction getTransaction() {
        return transaction;
    }

    @Override
    public void setTransaction(ITransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public Collection<Object> getBreadcrumbs() {
        return breadcrumbs;
    }

    @Override
    public SentryId getReplayId() {
        return replayId;
    }

    @Override
    public void setReplayId(SentryId replayId) {
        this.replayId = replayId;
    }

    @Override
    public String getScreen() {
        // Always null here, whereas Sentry's Scope returns the screen last set on it.
        return null;
    }

    @Override
    public synchronized void setPropagationContext(PropagationContext context) {
        propagationContext = context;
    }

    @Override
    public synchronized void withTransaction(IWithTransaction callback) {
        callback.accept(transaction);
    }

    @Override
    public synchronized void withPropagationContext(IWithPropagationContext callback) {
        callback.accept(propagationContext);
    }
}
