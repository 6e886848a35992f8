/*
 * Gives the value itself, or the fallback only when it is null.
 */
package unnamed

object DataValues {
    @JvmStatic fun orDefault(value: Any?, fallback: Any?): Any? = value ?: fallback
}
