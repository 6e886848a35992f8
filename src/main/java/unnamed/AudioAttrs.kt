package unnamed

// The audio attributes that a support query is made for: media playback of one content type.
class AudioAttrs(@JvmField val contentType: Int)
