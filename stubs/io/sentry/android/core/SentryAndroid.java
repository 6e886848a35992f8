/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the SDK's Android start. */
package io.sentry.android.core;

import io.sentry.IScope;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SentryAndroid {
    private SentryAndroid() {
    }

    /** Tells the caller whether the scope holds a session. */
    public static void b(AtomicBoolean hasSession, IScope scope) {
        hasSession.set(scope.getSession() != null);
    }
}
