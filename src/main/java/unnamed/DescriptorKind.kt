package unnamed

enum class DescriptorKind { CLASS, OBJECT }
