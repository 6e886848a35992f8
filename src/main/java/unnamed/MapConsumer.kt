package unnamed

typealias MapConsumer = (Map<*, *>) -> Unit
