package unnamed

// A previous exit as the Dart side receives it.
class ExitSummary(values: Map<String, Any?>) : Map<String, Any?> by values
