package unnamed

// The outcome of a video output transition.
sealed class TransitionState {
    object None : TransitionState()

    class Failed(@JvmField val error: Exception) : TransitionState()
}
