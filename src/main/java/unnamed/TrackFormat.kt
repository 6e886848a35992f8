package unnamed

// The format of a track that a codec adapter may be asked to take.
class TrackFormat
