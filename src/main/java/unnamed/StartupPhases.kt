package unnamed

object StartupPhases {
    // The phases that the Dart side may report, in startup order.
    @JvmField val NAMES: Set<String> = setOf("native_on_create", "credentials_loaded", "binding_started", "binding_settled", "main_screen")
}
