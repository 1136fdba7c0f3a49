/*
 * Logs any values at error level as one JSON array under a tag.
 */
package cn.com.dratevik.bookcheckoutcounter.util

import com.google.gson.Gson

class LogUtil {
    companion object {
        fun Log(tag: String, vararg args: Any?) {
            android.util.Log.e(tag, Gson().toJson(args))
        }
    }
}
