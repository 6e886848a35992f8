package unnamed

// String helpers that the Java files call, handed on to kotlin-stdlib.
object SerialNameValidator {
    @JvmStatic fun trim(text: CharSequence): CharSequence = text.trim()

    @JvmStatic fun take(count: Int, text: String): String = text.take(count)

    @JvmStatic fun trimEnd(text: String, char: Char): String = text.trimEnd(char)

    @JvmStatic fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)
}
