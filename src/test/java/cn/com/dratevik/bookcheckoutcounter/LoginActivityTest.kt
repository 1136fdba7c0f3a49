/*
 * Drives LoginActivity under Robolectric against the server the shop rule provides. It covers a
 * good login, a rejected one, the automatic login from a stored account, and the field helpers.
 * Outcomes arrive later, so each is awaited with waitUntil rather than checked at once. Stored
 * state is read back through KvdbUtil with the same keys the app uses.
 */
package cn.com.dratevik.bookcheckoutcounter

import android.app.Activity
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import cn.com.dratevik.bookcheckoutcounter.activity.LoginActivity
import cn.com.dratevik.bookcheckoutcounter.activity.webview.WebViewActivity
import cn.com.dratevik.bookcheckoutcounter.data.Account
import cn.com.dratevik.bookcheckoutcounter.data.LoginState
import cn.com.dratevik.bookcheckoutcounter.util.KvdbUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val shop = ServerRule()

    @Test
    fun goodLoginStoresAccountAndSessionAndOpensWebPos() {
        // Employee 1001 with its right password; the helper answers the Intent the login started.
        val opened = login("1001", "123456")
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        val state = KvdbUtil.getObj(LoginState.keyLoginStateStorage, LoginState::class.java)
        assertEquals("中关村书店", state.accessInfo.stationName)
        assertEquals("S01", state.accessInfo.stationID)
        assertEquals("E1001", state.accessInfo.uid)
        // The token's value is the server's, so only its presence is checked.
        assertTrue(state.accessInfo.accessToken.isNotEmpty())
        assertEquals("1001", KvdbUtil.getObj(Account.keyAccountStorage, Account::class.java).AccountName)
    }

    @Test
    fun wrongPasswordShowsServersMessageAndStoresNothing() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_login_account).setText("1001")
        activity.findViewById<EditText>(R.id.et_login_password).setText("000000")
        activity.findViewById<Button>(R.id.btn_login).performClick()
        // The toast shows only once the server's answer is back.
        waitUntil("the error toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("员工号或密码错误", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        // Nothing was stored for the rejected login, so the lookup gives null.
        assertNull(KvdbUtil.getObj(LoginState.keyLoginStateStorage, LoginState::class.java))
    }

    @Test
    fun storedAccountFillsTheFieldsAndLogsInAgainAtStart() {
        // Logging in once stores 1002's account; the new activity below must start from that
        // alone.
        login("1002", "654321")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals("1002", text(activity, R.id.et_login_account))
        assertEquals("654321", text(activity, R.id.et_login_password))
        // No button is pressed: the stored account logs in by itself at start, and its station,
        // 五道口书店, differs from 1001's.
        waitUntil("the automatic login") { shadowOf(activity).nextStartedActivity != null }
        val state = KvdbUtil.getObj(LoginState.keyLoginStateStorage, LoginState::class.java)
        assertEquals("五道口书店", state.accessInfo.stationName)
    }

    @Test
    fun fieldHelpersClearTheAccountShowThePasswordAndLogAScan() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val account = activity.findViewById<EditText>(R.id.et_login_account)
        val password = activity.findViewById<EditText>(R.id.et_login_password)
        val eye = activity.findViewById<ImageView>(R.id.iv_password_visible)
        account.setText("1001")
        password.setText("123456")
        // The eye is expected to show while the password field has text.
        assertEquals(View.VISIBLE, eye.visibility)
        activity.findViewById<ImageView>(R.id.iv_account_clear).performClick()
        assertEquals("", account.text.toString())
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.iv_account_clear).visibility)
        eye.performClick()
        // A null transformation shows the password as typed; the second tap hides it again.
        assertNull(password.transformationMethod)
        eye.performClick()
        assertTrue(password.transformationMethod is PasswordTransformationMethod)
        activity.findViewById<ImageView>(R.id.iv_password_clear).performClick()
        // Tapping iv_password_clear is expected to start the scanner for a result, with request
        // code 1001.
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.summi.scan", scan.intent.action)
        assertEquals(1001, scan.requestCode)
        // The scanner's answer is a list of maps with TYPE and VALUE; the activity is expected to
        // log the pair under the tag "sunmi".
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("data", arrayListOf(hashMapOf("TYPE" to "QR_CODE", "VALUE" to "1001"))))
        assertEquals("[\"QR_CODE\",\"1001\"]", ShadowLog.getLogsForTag("sunmi").last().msg)
    }
}
