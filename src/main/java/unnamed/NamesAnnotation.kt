package unnamed

typealias NamesAnnotation = kotlinx.serialization.json.JsonNames
