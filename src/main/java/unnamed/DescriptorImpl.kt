package unnamed

// A built serial descriptor: its name, kind, element count and names, and type parameters.
class DescriptorImpl(
    @JvmField val serialName: String,
    @JvmField val kind: DescriptorKind,
    @JvmField val elementsCount: Int,
    @JvmField val typeParameters: List<*>,
    builder: DescriptorBuilder,
) : TypeDescriptor {
    @JvmField val elementNames: List<String> = builder.elements.toList()
}
