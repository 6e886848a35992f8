package unnamed

import android.content.Intent

// A listener of a TaskDownloadJob.
class TaskDownloadRecord(@JvmField val onChanged: (Intent) -> Unit)
