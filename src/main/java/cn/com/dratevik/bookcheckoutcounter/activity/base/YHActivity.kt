/*
 * Open base class for activities; it adds no members beyond the platform Activity.
 */
package cn.com.dratevik.bookcheckoutcounter.activity.base

import android.app.Activity

open class YHActivity : Activity()
