package unnamed

// Reads the closed captions of a video stream into its caption tracks.
class CaptionDataReader(@JvmField val outputs: Array<SampleOutput>)
