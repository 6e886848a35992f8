/*
 * Holds eight nullable device-capability flags seen at startup and gives them back as a map keyed
 * by the same names that StartupPhaseStore.load reads them under.
 */
package unnamed

// The device capabilities seen at startup; a null field is unknown.
class StartupSnapshot(
    @JvmField val isTv: Boolean?,
    @JvmField val isAutomotive: Boolean?,
    @JvmField val isTelevisionUiMode: Boolean?,
    @JvmField val hasTelevisionFeature: Boolean?,
    @JvmField val hasLeanback: Boolean?,
    @JvmField val hasFireTvFeature: Boolean?,
    @JvmField val hasTouchscreen: Boolean?,
    @JvmField val hasFakeTouch: Boolean?,
) {
    /**
     * Null values stay in the map, so StartupPhaseStore.sanitize can tell a snapshot whose values
     * are all null and drop it.
     */
    fun toMap(): Map<String, Boolean?> = mapOf(
        "isTv" to isTv, "isAutomotive" to isAutomotive, "isTelevisionUiMode" to isTelevisionUiMode,
        "hasTelevisionFeature" to hasTelevisionFeature, "hasLeanback" to hasLeanback,
        "hasFireTvFeature" to hasFireTvFeature, "hasTouchscreen" to hasTouchscreen, "hasFakeTouch" to hasFakeTouch,
    )
}
