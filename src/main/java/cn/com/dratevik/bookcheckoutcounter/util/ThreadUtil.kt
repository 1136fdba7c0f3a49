/*
 * Moves work between a shared pool of worker threads and the main thread, for network calls and
 * view updates respectively.
 */
package cn.com.dratevik.bookcheckoutcounter.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class ThreadUtil {
    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * A cached pool starts threads as needed and reuses idle ones, so queued tasks do not wait
         * for each other.
         */
        private val executor = Executors.newCachedThreadPool()

        /**
         * Runs at once when already on the main thread, else posts to it.
         */
        @JvmStatic
        fun RunOnMainThread(runnable: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
        }

        @JvmStatic
        fun RunOnAsyncThread(runnable: Runnable) {
            executor.execute(runnable)
        }
    }
}
