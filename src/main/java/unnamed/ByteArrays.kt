package unnamed

object ByteArrays {
    // The mask records the arguments that the caller left at their defaults.
    @JvmStatic fun joinToString(bytes: ByteArray, separator: CharSequence, transform: (Byte) -> CharSequence, mask: Int): String =
        bytes.joinToString(separator, transform = transform)
}
