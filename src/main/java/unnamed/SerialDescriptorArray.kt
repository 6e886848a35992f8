package unnamed

// A serial descriptor as the JSON name lookup reads it: a name, a kind and, per element, its name
// and annotations.
class SerialDescriptorArray(
    @JvmField val serialName: String,
    private val type: CodedType?,
    private val names: Array<String>,
    private val annotations: Array<List<Annotation>>,
) {
    fun kind(): CodedType? = type

    fun elementCount(): Int = names.size

    fun elementName(index: Int): String = names[index]

    fun annotationsAt(index: Int): List<Annotation> = annotations[index]

    override fun toString(): String = serialName
}
