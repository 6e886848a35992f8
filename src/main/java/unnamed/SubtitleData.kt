package unnamed

// The cues that a CueParser reads from one sample.
interface SubtitleData
