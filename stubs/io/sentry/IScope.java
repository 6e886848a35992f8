/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): what a scope holds. */
package io.sentry;

import io.sentry.protocol.SentryId;

import java.util.Collection;

public interface IScope {
    Session getSession();

    ITransaction getTransaction();

    void setTransaction(ITransaction transaction);

    Collection<Object> getBreadcrumbs();

    SentryId getReplayId();

    void setReplayId(SentryId replayId);

    String getScreen();

    void setPropagationContext(PropagationContext context);

    /** Hands the current transaction to the callback while no one else changes it. */
    void withTransaction(Scope.IWithTransaction callback);

    /** Hands the current propagation context to the callback while no one else changes it. */
    void withPropagationContext(Scope.IWithPropagationContext callback);
}
