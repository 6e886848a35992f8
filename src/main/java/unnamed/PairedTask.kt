package unnamed

typealias PairedTask = ValuePair
