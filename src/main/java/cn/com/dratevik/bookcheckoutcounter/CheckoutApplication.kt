/*
 * Prepares KvdbUtil's storage at app start, before any activity reads or writes stored objects.
 */
package cn.com.dratevik.bookcheckoutcounter

import android.app.Application
import cn.com.dratevik.bookcheckoutcounter.util.KvdbUtil

class CheckoutApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        KvdbUtil.init(this)
    }
}
