package unnamed

// Range helpers that the Java files call, handed on to kotlin-stdlib.
object RangeUtils {
    @JvmStatic fun coerceIn(value: Double, min: Double, max: Double): Double = value.coerceIn(min, max)

    @JvmStatic fun coerceIn(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    @JvmStatic fun coerceIn(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

    @JvmStatic fun until(start: Int, end: Int): IntRange = start until end
}
