package unnamed

// The four inset sizes, in pixels, copied from the platform's Insets.
data class Insets(val left: Int, val top: Int, val right: Int, val bottom: Int) {
    companion object {
        @JvmStatic fun of(insets: android.graphics.Insets): Insets = Insets(insets.left, insets.top, insets.right, insets.bottom)
    }
}
