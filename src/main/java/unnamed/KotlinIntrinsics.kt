package unnamed

object KotlinIntrinsics {
    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = first == second
}
