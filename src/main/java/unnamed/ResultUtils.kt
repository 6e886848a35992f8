/*
 * Rounds a Double to the nearest Int for Java callers, with ties going upward, through
 * kotlin-stdlib.
 */
package unnamed

import kotlin.math.roundToInt

object ResultUtils {
    @JvmStatic fun roundToInt(value: Double): Int = value.roundToInt()
}
