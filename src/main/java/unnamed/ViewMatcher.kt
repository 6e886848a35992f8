/*
 * A single-method check that answers whether a given view matches.
 */
package unnamed

import android.view.View

fun interface ViewMatcher {
    fun matches(view: View): Boolean
}
