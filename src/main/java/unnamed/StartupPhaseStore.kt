package unnamed

import com.beldevex.plezy.PlezyActivity

object StartupPhaseStore {
    // The capabilities of this device, as getDeviceCapabilities reports them.
    @JvmStatic fun load(activity: PlezyActivity): StartupSnapshot {
        @Suppress("UNCHECKED_CAST") val caps = activity.deviceCapabilities as Map<String, Any?>
        fun flag(key: String) = caps[key] as Boolean?
        return StartupSnapshot(flag("isTv"), flag("isAutomotive"), flag("isTelevisionUiMode"), flag("hasTelevisionFeature"),
            flag("hasLeanback"), flag("hasFireTvFeature"), flag("hasTouchscreen"), flag("hasFakeTouch"))
    }

    // Stores the stage that the app has reached, beside the exit diagnostics.
    @JvmStatic fun recordStage(activity: PlezyActivity, stage: String) {
        activity.getSharedPreferences("plezy_exit_diagnostics", 0).edit().putString("startup_stage", stage).apply()
    }

    // A snapshot with nothing known is dropped.
    @JvmStatic fun sanitize(snapshot: StartupSnapshot?): StartupSnapshot? =
        snapshot?.takeIf { s -> s.toMap().values.any { it != null } }
}
