package unnamed

// Trims a string for the Java files, handed on to kotlin-stdlib.
object StringTrimming {
    @JvmStatic fun trim(text: CharSequence): CharSequence = text.trim()
}
