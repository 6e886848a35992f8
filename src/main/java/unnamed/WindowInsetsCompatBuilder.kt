package unnamed

import android.view.View
import android.view.WindowInsets

// Window insets queried by compat type, through InsetsImplApi30.
class WindowInsetsCompatBuilder private constructor(insets: WindowInsets) {
    @JvmField val impl: WindowInsetsCompatBase = InsetsImplApi30(this, insets)

    companion object {
        // A non-null view hands its root view bounds to the new insets.
        @JvmStatic fun create(insets: WindowInsets, view: View?): WindowInsetsCompatBuilder =
            WindowInsetsCompatBuilder(insets).also { if (view != null) it.impl.copyRootViewBounds(view) }
    }
}
