/*
 * Converts dp to pixels by screen density, rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package cn.com.dratevik.bookcheckoutcounter.util

import android.content.Context

class ScreenUtil {
    companion object {
        @JvmStatic
        fun dpChangepx(context: Context, dp: Int): Int {
            return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
        }
    }
}
