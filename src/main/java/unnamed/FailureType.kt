package unnamed

enum class FailureType { general, httpResponse }
