/*
 * Starts other screens and the code scanner from an activity or context. Each method posts its
 * start to the main thread through ThreadUtil.RunOnMainThread, so callers may use them from any
 * thread.
 */
package cn.com.dratevik.bookcheckoutcounter.util

import android.app.Activity
import android.content.Context
import android.content.Intent

class PageJumpUtil {
    companion object {
        /**
         * Default request code for ScanCode, which Android hands back to the activity's
         * onActivityResult.
         */
        const val START_SCAN = 1001

        fun JumpToByClass(activity: Activity, cls: Class<*>) {
            // The destroyed check runs before posting, not inside the runnable.
            if (!activity.isDestroyed)
                ThreadUtil.RunOnMainThread(Runnable {
                    val intent = Intent(activity, cls)
                    activity.startActivity(intent)
                })
        }

        fun JumpToByClassAndClearTop(fromActivity: Context, cls: Class<*>) {
            ThreadUtil.RunOnMainThread(Runnable {
                val intent = Intent()
                // With CLEAR_TOP, if cls is already in the task, activities above it are closed
                // instead of another copy being stacked.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.setClass(fromActivity, cls)
                fromActivity.startActivity(intent)
            })
        }

        fun ScanCode(fromActivity: Activity, requestCode: Int = START_SCAN) {
            ThreadUtil.RunOnMainThread(Runnable {
                try {
                    val intent = Intent("com.summi.scan")
                    intent.`package` = "com.sunmi.sunmiqrcodescanner"
                    fromActivity.startActivityForResult(intent, requestCode)
                } catch (e: Exception) {
                    LogUtil.Log("Not SunmiDevice!")
                    e.printStackTrace()
                }
            })

        }
    }
}
