package unnamed

// The one default selection that CapabilityProbe case 3 gives.
object DefaultSelection
