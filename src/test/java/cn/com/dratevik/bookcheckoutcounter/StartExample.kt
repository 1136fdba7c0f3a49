package cn.com.dratevik.bookcheckoutcounter

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start: the server stand-in, then the launcher screen, where employee 1001 of
 * stubs/server/shop.json logs in through the screen's own views. Prints the screen that opened.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val server = startServer()
        println("Shop server stand-in at ${server.url}")
        println("LoginActivity: employee 1001 logs in")
        val opened = login("1001", "123456")
        println("Opened: ${opened.component!!.shortClassName} (the web POS)")
        server.stop()
    }
}
