package unnamed

import android.content.SharedPreferences

typealias StoreSource = SharedPreferences

object TaskStoreHolder {
    /**
     * The stored entries whose keys start with the prefix, by the rest of the key. With decode,
     * each value is read as JSON with the params' serializer; else it stays as stored.
     */
    @JvmStatic fun query(source: StoreSource, decode: Boolean, params: StoreParams): Map<String, Any?> =
        source.all.filterKeys { it.startsWith(params.prefix) }
            .map { (key, value) ->
                key.removePrefix(params.prefix) to
                    if (decode) jsonDecoder.decodeFromString(params.serializer, value as String) else value
            }
            .toMap()
}
