/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the SDK's calls for its hybrid front ends. */
package io.sentry.android.core;

import io.sentry.IScope;
import io.sentry.Session;

import java.util.concurrent.atomic.AtomicReference;

public final class InternalSentrySdk {
    private InternalSentrySdk() {
    }

    /** Hands the scope's current session to the caller. */
    public static void f(AtomicReference<Session> session, IScope scope) {
        session.set(scope.getSession());
    }
}
