package io.sentry.android.replay

import io.sentry.IScope
import io.sentry.ScopeCallback
import kotlin.jvm.internal.Ref

// Forwards the scope to one of two ReplayIntegration handlers, selected by `kind`.
class o(
    @JvmField val holder: Ref.ObjectRef<*>,
    @JvmField val kind: Int,
) : ScopeCallback {
    override fun run(scope: IScope) {
        // Only 0 routes to `q`; every other value goes to `r`.
        when (kind) {
            0 -> ReplayIntegration.q(holder, scope)
            else -> ReplayIntegration.r(holder, scope)
        }
    }
}
