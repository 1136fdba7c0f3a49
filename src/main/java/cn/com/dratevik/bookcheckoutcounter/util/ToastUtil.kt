package cn.com.dratevik.bookcheckoutcounter.util

import android.content.Context
import android.os.CountDownTimer
import android.view.Gravity
import android.widget.Toast

object ToastUtil {

    /**
     * Durations in milliseconds; LONG is read directly, the others through the getters below.
     */
    private var TOAST_LENGTH_CUSTOM_SHORT = 500

    @JvmField var TOAST_LENGTH_CUSTOM_LONG = 1000

    private var TOAST_LENGTH_CUSTOM_DOUBLE_LONG = 2000

    private var TOAST_LENGTH_CUSTOM_TRIPPLE_LONG = 3000

    fun getTOAST_LENGTH_CUSTOM_SHORT(): Int {
        return TOAST_LENGTH_CUSTOM_SHORT
    }

    fun getTOAST_LENGTH_CUSTOM_LONG(): Int {
        return TOAST_LENGTH_CUSTOM_LONG
    }

    fun getTOAST_LENGTH_CUSTOM_DOUBLE_LONG(): Int {
        return TOAST_LENGTH_CUSTOM_DOUBLE_LONG
    }

    fun getTOAST_LENGTH_CUSTOM_TRIPPLE_LONG(): Int {
        return TOAST_LENGTH_CUSTOM_TRIPPLE_LONG
    }

    fun ShowCenterToast__OnMainThread(context: Context?, msg: String, duration: Int) {
        // A null context shows nothing.
        if (context != null) {
            ThreadUtil.RunOnMainThread(Runnable {
                // Toast knows only its own two lengths; the longer one lets the timer below end it
                val t = Toast.makeText(context, msg, Toast.LENGTH_LONG)
                t.setGravity(Gravity.CENTER, 0, 0)
                // Cancel the toast once the requested duration in milliseconds has elapsed
                val toastCountDown = object : CountDownTimer(duration.toLong(), 1000) {
                    // Ticks are ignored; only onFinish matters.
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        t.cancel()
                    }
                }
                t.show()
                // Timing starts after show, so the toast lasts about duration milliseconds.
                toastCountDown.start()
            })

        }
    }
}
