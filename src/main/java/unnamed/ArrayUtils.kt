/*
 * Copies the array's items into a list for Java callers.
 */
package unnamed

object ArrayUtils {
    @JvmStatic fun toList(items: Array<out Any?>): List<Any?> = items.toList()
}
