/*
 * Converts pixels to dp, rounding half up: 300 px at density 2.75 gives 109.
 */
package unnamed

import android.content.Context

object DisplayUtils {
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
