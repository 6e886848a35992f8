package unnamed

// What CapabilityProbe case 1 and its default case make, one kind each; nothing in the program
// reads more of it than its kind.
class ValueFactory(@JvmField val kind: Int)
