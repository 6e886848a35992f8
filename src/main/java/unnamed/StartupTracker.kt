package unnamed

// Held by the activity for its startup handling; nothing is called on it.
class StartupTracker
