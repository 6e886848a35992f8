/*
 * True when the text is empty or holds only whitespace characters.
 */
package unnamed

object StringChecks {
    @JvmStatic fun isBlank(text: CharSequence): Boolean = text.isBlank()
}
