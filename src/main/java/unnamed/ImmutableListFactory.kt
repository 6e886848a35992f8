package unnamed

object ImmutableListFactory {
    @JvmStatic fun isWhitespace(char: Char): Boolean = char.isWhitespace()
}
