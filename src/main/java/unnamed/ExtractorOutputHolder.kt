package unnamed

// Holds the output that an extractor writes its tracks to; ProviderFactory case 4 reaches the
// field by reflection.
class ExtractorOutputHolder {
    @JvmField var extractorOutput: Any? = null
}
