package unnamed

import kotlinx.serialization.json.Json

// Reads what the Dart side sends, which may carry fields that these classes leave out.
val jsonDecoder = Json { ignoreUnknownKeys = true }
