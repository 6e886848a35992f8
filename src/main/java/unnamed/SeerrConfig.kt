package unnamed

// The stored server settings that SeerrPrefs.readConfig builds: the base URL without its
// trailing slash, the connect.sid session cookie, the user whose requests are read, the
// notification title template and the notification channel name.
class SeerrConfig(
    @JvmField val baseUrl: String,
    @JvmField val sessionCookie: String,
    @JvmField val userId: Int,
    @JvmField val template: String,
    @JvmField val channelName: String,
)
