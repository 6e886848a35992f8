package unnamed

import android.hardware.display.DisplayManager

// A display change refreshes the fps override and reapplies the HDR peak option.
class DisplayChangeListener(@JvmField val core: MpvPlayerCore) : DisplayManager.DisplayListener {
    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) {
        core.launchTask("refresh", TaskRunnerCoroutine(core, 3))
        core.launchTask("hdr peak", TaskRunnerCoroutine(core, 0))
    }
}
