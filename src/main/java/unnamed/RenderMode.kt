package unnamed

// The renderer that the Flutter engine draws with.
enum class RenderMode { IMPELLER }
