package unnamed

import android.view.WindowInsets.Type

// Compat inset type bits (status bars 1, navigation bars 2, caption bar 4, ime 8, system gestures
// 16, mandatory system gestures 32, tappable element 64, display cutout 128) as platform types.
object InsetsTypes {
    @JvmStatic fun toPlatform(compatTypes: Int): Int {
        var result = 0
        for (bit in 0..7) {
            if (compatTypes and (1 shl bit) == 0) continue
            result = result or when (bit) {
                0 -> Type.statusBars()
                1 -> Type.navigationBars()
                2 -> Type.captionBar()
                3 -> Type.ime()
                4 -> Type.systemGestures()
                5 -> Type.mandatorySystemGestures()
                6 -> Type.tappableElement()
                else -> Type.displayCutout()
            }
        }
        return result
    }
}
