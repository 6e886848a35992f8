package unnamed

import android.content.Context

// Answers whether an audio MIME type can be passed through to the output (BranchFunction0 case 3).
class AudioSupportHelper(@JvmField val activity: Context)
