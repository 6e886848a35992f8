package unnamed

// Reads the payload of a container's tags into a track output.
abstract class PayloadReader(@JvmField val output: SampleOutput)
