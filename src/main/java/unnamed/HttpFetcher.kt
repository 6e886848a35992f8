package unnamed

import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the whole body at the URL on the IO dispatcher, sending the given request headers.
class HttpFetcher(@JvmField val url: URL) {
    suspend fun fetch(headers: Map<String, String>?): ByteArray = withContext(Dispatchers.IO) {
        val connection = url.openConnection()
        headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        connection.getInputStream().use { it.readBytes() }
    }
}
