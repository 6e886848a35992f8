package unnamed

object ListUtils {
    @JvmStatic fun listOf(items: Array<out Any?>): List<Any?> = items.asList()
}
