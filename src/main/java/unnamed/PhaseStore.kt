package unnamed

// The startup phase store of one process: lastPhase is what the previous process reached, read once.
class PhaseStore(reader: PrefsReader, @JvmField val writer: PrefsWriter) {
    @JvmField val lastPhase: Any? = reader.invoke()

    fun update(phase: String): Boolean = writer.invoke(phase) as Boolean
}
