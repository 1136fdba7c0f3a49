package cn.com.dratevik.bookcheckoutcounter.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * Objects kept as JSON in the app's SharedPreferences. getObj gives null for a key never set.
 */
class KvdbUtil {
    companion object {
        private lateinit var prefs: SharedPreferences

        fun init(context: Context) {
            prefs = context.getSharedPreferences("kvdb", Context.MODE_PRIVATE)
        }

        fun <T> getObj(key: String, cls: Class<T>): T {
            return Gson().fromJson(prefs.getString(key, null), cls)
        }

        fun setObj(key: String, value: Any) {
            prefs.edit().putString(key, Gson().toJson(value)).apply()
        }
    }
}
