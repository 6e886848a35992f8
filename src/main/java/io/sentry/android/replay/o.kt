package io.sentry.android.replay

import io.sentry.IScope
import io.sentry.ScopeCallback
import kotlin.jvm.internal.Ref

// Forwards the scope to one of two ReplayIntegration handlers, selected by `o`.
class o(
    @JvmField val p: Ref.ObjectRef<*>,
    @JvmField val o: Int,
) : ScopeCallback {
    override fun run(scope: IScope) {
        // Only 0 routes to `q`; every other value goes to `r`.
        when (o) {
            0 -> ReplayIntegration.q(p, scope)
            else -> ReplayIntegration.r(p, scope)
        }
    }
}
