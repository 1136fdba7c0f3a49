package cn.com.dratevik.bookcheckoutcounter

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.activity.LoginActivity
import cn.com.dratevik.bookcheckoutcounter.activity.MainActivity
import cn.com.dratevik.bookcheckoutcounter.data.Common
import cn.com.dratevik.bookcheckoutcounter.net.config.Constant
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.Visitor
import cn.com.dratevik.bookcheckoutcounter.view.input.BaseInputArea
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import java.time.Duration

/** A fresh server stand-in for each test, and the app's shared state as at a cold start. */
fun startServer(): ShopServer {
    Common.user = null
    Common.visitor = Visitor()
    Common.stationConfig = null
    return ShopServer().start().also { Constant.SERVER_URL = it.url }
}

/** A fresh server stand-in around each test. */
class ServerRule : ExternalResource() {
    private lateinit var server: ShopServer

    override fun before() {
        server = startServer()
    }

    override fun after() = server.stop()
}

/** Runs the main looper until [done] holds, while the app's worker threads talk to the server. */
fun waitUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(10)
    }
}

/** Logs in through the login screen's own views; answers the screen it opened. */
fun login(account: String = "1001", password: String = "123456"): Intent {
    val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.et_login_account).setText(account)
    activity.findViewById<EditText>(R.id.et_login_password).setText(password)
    activity.findViewById<Button>(R.id.btn_login).performClick()
    var started: Intent? = null
    waitUntil("the screen after login") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
    // Robolectric also logs that start as one for a result; later waits must not take it.
    shadowOf(activity).clearNextStartedActivities()
    return started!!
}

/** The checkout screen after a login, with the visitor and the station config loaded. */
fun startMain(): MainActivity {
    login()
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    waitUntil("visitor and station config") { Common.visitor.uid != null && Common.stationConfig != null }
    return main
}

fun <T : Activity> launch(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Types into an input area and taps its confirm button. */
fun BaseInputArea.confirm(input: String) {
    (getChildAt(0) as EditText).setText(input)
    (getChildAt(childCount - 1) as TextView).performClick()
}

fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

fun bindService(action: String, pkg: String, binder: IBinder) {
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        Intent().setPackage(pkg).setAction(action), ComponentName(pkg, action), binder)
}
