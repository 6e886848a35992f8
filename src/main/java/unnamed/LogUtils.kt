package unnamed

object LogUtils {
    // The verbose player logs, under the switch that CoreUtils holds.
    @JvmStatic val DEBUG: Boolean
        get() = CoreUtils.isVerbose
}
