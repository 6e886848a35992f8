package unnamed

// An action on the core; kind selects it.
class PlayerAction(@JvmField val kind: Int) : (MpvPlayerCore) -> Unit {
    override fun invoke(core: MpvPlayerCore) {
        when (kind) {
            // Initialize: the display fps read at startup goes to the player.
            11 -> core.fpsOverride?.let { core.mpv?.setProperty("display-fps-override", it) }
            else -> throw IllegalArgumentException("PlayerAction kind $kind")
        }
    }
}
