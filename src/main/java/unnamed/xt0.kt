package unnamed

typealias xt0 = kotlinx.serialization.json.Json
