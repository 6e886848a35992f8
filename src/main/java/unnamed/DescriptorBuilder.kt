package unnamed

// Collects the element names of the descriptor being built.
class DescriptorBuilder(@JvmField val serialName: String) {
    @JvmField val elements: MutableList<String> = ArrayList()
}
