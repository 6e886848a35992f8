package unnamed

// One pending transition and the effects that it runs.
class TransitionRecord(@JvmField val effects: List<TransitionEffect>)
