package unnamed

// Removes the common indent of a multi-line string for the Java files, handed on to kotlin-stdlib.
object IndentTrimming {
    @JvmStatic fun trimIndent(text: String): String = text.trimIndent()
}
