/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): session replay's scope hooks; q reads the scope's replay id into the ref, r writes the ref's id to the scope. */
package io.sentry.android.replay;

import io.sentry.IScope;
import io.sentry.protocol.SentryId;
import kotlin.jvm.internal.Ref;

public final class ReplayIntegration {
    private ReplayIntegration() {
    }

    @SuppressWarnings("unchecked")
    public static void q(Ref.ObjectRef ref, IScope scope) {
        ref.element = scope.getReplayId();
    }

    public static void r(Ref.ObjectRef ref, IScope scope) {
        scope.setReplayId((SentryId) ref.element);
    }
}
