package unnamed

// Provides the same type code on every call.
class ConstantTypeLiteralProvider(@JvmField val type: Int) : () -> Any? {
    override fun invoke(): Any? = type
}
