package unnamed

import io.sentry.IScope
import io.sentry.ITransaction
import io.sentry.Scope

// Receives the scope's current transaction; kind selects what is done with it.
class TransactionCallback(@JvmField val target: Any?, @JvmField val kind: Int, @JvmField val scope: IScope) : Scope.IWithTransaction {
    override fun accept(transaction: ITransaction?) {
        when (kind) {
            // Binds the captured transaction to a scope that has none.
            19 -> if (transaction == null) scope.transaction = target as ITransaction
            // Unbinds the gesture's transaction once it is done; another bound transaction stays.
            22 -> {
                val listener = target as io.sentry.android.core.internal.gestures.g
                if (transaction != null && transaction === listener.a) scope.transaction = null
            }
        }
    }
}
