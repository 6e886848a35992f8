package unnamed

import android.view.ViewGroup

// An effect that a transition applies to the root view; applied marks it done.
class TransitionEffect(private val action: (ViewGroup) -> Unit) {
    @JvmField var applied: Boolean = false

    fun apply(root: ViewGroup) = action(root)
}
