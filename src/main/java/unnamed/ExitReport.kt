package unnamed

// The sanitized facts of the previous process exit.
class ExitReport(
    private val reason: String, private val status: Int, private val importance: Int, private val timestamp: Long,
    private val model: String, private val sdkInt: Int, private val abi: String, private val lowRam: Boolean,
    private val phase: String?, private val capabilities: StartupSnapshot?, private val description: String?,
    private val pss: Long?, private val rss: Long?, private val fingerprint: String,
) {
    fun toSummary(): ExitSummary = ExitSummary(linkedMapOf(
        "reason" to reason, "status" to status, "importance" to importance, "timestamp" to timestamp,
        "model" to model, "sdkInt" to sdkInt, "abi" to abi, "lowRam" to lowRam, "phase" to phase,
        "capabilities" to capabilities?.toMap(), "description" to description, "pssKb" to pss, "rssKb" to rss,
        "fingerprint" to fingerprint,
    ))
}
