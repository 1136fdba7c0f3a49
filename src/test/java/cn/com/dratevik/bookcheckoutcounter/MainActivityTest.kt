/*
 * Drives MainActivity, the checkout screen, under Robolectric against the server the shop rule
 * provides, starting each test on the screen startMain opens. Each test feeds input through the
 * screen's ScanInputArea fields, buttons and drawer. Because server answers arrive later, it then
 * waits for the toasts, labels and totals the screen derives from them. The price checks rely on
 * the server's catalogue: 科学百科 at 70.00, 红楼梦 at 45.00, 论语 at 15.00, and 绘画入门 at 5.00 with a 100
 * bonus.
 */
package cn.com.dratevik.bookcheckoutcounter

import android.app.Activity
import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.activity.EventCourseActivity
import cn.com.dratevik.bookcheckoutcounter.activity.MainActivity
import cn.com.dratevik.bookcheckoutcounter.activity.MyTradeListActivity
import cn.com.dratevik.bookcheckoutcounter.activity.OrderConfirmActivity
import cn.com.dratevik.bookcheckoutcounter.activity.RechargeableCardSaleActivity
import cn.com.dratevik.bookcheckoutcounter.activity.SearchResultActivity
import cn.com.dratevik.bookcheckoutcounter.activity.UnpaidOrderListActivity
import cn.com.dratevik.bookcheckoutcounter.data.Common
import cn.com.dratevik.bookcheckoutcounter.net.config.Constant
import cn.com.dratevik.bookcheckoutcounter.view.CountChangeButton
import cn.com.dratevik.bookcheckoutcounter.view.FixedTextView
import cn.com.dratevik.bookcheckoutcounter.view.dialog.AutoGoodsListDialog
import cn.com.dratevik.bookcheckoutcounter.view.input.ScanInputArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val shop = ServerRule()

    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        main = startMain()
    }

    /**
     * Clears the last toast first, so a toast left from an earlier step cannot satisfy the wait.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        waitUntil("a toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Confirms keyword in the goods field, as a scan or a typed entry would.
     */
    private fun search(keyword: String) = main.findViewById<ScanInputArea>(R.id.input_card_num).confirm(keyword)

    private fun addToCart(keyword: String, books: String) {
        search(keyword)
        waitUntil("$books books in the cart") { text(main, R.id.tv_num_books) == books }
    }

    /**
     * The wait's label carries the current texts and latest toast, so a timeout shows what the
     * screen held instead.
     */
    private fun waitForTotals(total: String, reduction: String, bonus: String) =
        waitUntil("totals $total $reduction $bonus, not ${text(main, R.id.tv_total_money)} ${text(main, R.id.tv_reduction)} ${text(main, R.id.tv_total_bonus)} ${ShadowToast.getTextOfLatestToast()}") {
            text(main, R.id.tv_total_money) == total && text(main, R.id.tv_reduction) == reduction &&
                text(main, R.id.tv_total_bonus) == bonus
        }

    private fun goodsList() = main.findViewById<RecyclerView>(R.id.rcv_goods_list)

    @Test
    fun showsTheStationOfTheLogin() {
        assertEquals("中关村书店", text(main, R.id.tv_login_title))
    }

    @Test
    fun looksUpTheMemberByPhone() {
        val phone = main.findViewById<ScanInputArea>(R.id.input_user_phone)
        assertEquals(main.getString(R.string.text_empty_user_phone), toastAfter { phone.confirm("") })
        // A seven-digit number is refused as invalid, while an eleven-digit unknown one reaches
        // the server and its message, 会员不存在, is shown.
        assertEquals(main.getString(R.string.text_invalid_user_phone), toastAfter { phone.confirm("1380000") })
        assertEquals("会员不存在", toastAfter { phone.confirm("13700000000") })
        phone.confirm("13800000001")
        val label = main.findViewById<FixedTextView>(R.id.fixed_tv_user)
        waitUntil("the member label") { label.visibility == View.VISIBLE }
        assertEquals("张三 : 13800000001", label.text)
        assertEquals(View.GONE, phone.visibility)
        assertEquals("U001", Common.user!!.uid)
        // The label's second child removes the member: Common.user is cleared and the phone field
        // comes back.
        label.getChildAt(1).performClick()
        assertNull(Common.user)
        assertEquals(View.VISIBLE, phone.visibility)
    }

    @Test
    fun oneHitGoesIntoTheCartAndNoHitSaysSo() {
        assertEquals(main.getString(R.string.text_input_goods_key), toastAfter { search("") })
        assertEquals(main.getString(R.string.text_goods_not_found), toastAfter { search("没有这本书") })
        // A keyword with exactly one hit goes straight into the cart.
        addToCart("红楼梦", "1")
        val bookKey = main.findViewById<ScanInputArea>(R.id.input_card_num)
        bookKey.getChildAt(1).performClick()
        val scan = shadowOf(main).nextStartedActivityForResult
        // The goods field's scan button asks with request code 1151.
        assertEquals(1151, scan.requestCode)
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("data", arrayListOf(hashMapOf("TYPE" to "CODE_128", "VALUE" to "G015"))))
        assertEquals("G015", bookKey.text)
        bookKey.confirm("G015")
        // The same goods again raise the book count to 2 while varieties stay at 1.
        waitUntil("a second 红楼梦") { text(main, R.id.tv_num_books) == "2" }
        assertEquals("1", text(main, R.id.tv_num_varieties))
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_tip_add).visibility)
        assertEquals("红楼梦", goodsList().row(0).findViewById<TextView>(R.id.tv_goods_name).text)
    }

    @Test
    fun severalHitsOpenThePickerWhichLoadsMorePagesAndReturnsTheTappedGoods() {
        search("童话")
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Several hits start SearchResultActivity for a result instead of adding goods; the
        // request is kept to hand its answer back.
        waitUntil("the picker") { shadowOf(main).nextStartedActivityForResult?.also { request = it } != null }
        assertEquals(SearchResultActivity::class.java.name, request!!.intent.component!!.className)
        val picker = launch<SearchResultActivity>(request!!.intent)
        val list = picker.findViewById<RecyclerView>(R.id.rcv_goods_list)
        assertEquals(10, list.adapter!!.itemCount)
        list.row(0)
        list.scrollBy(0, 100_000)
        // After the sleep the count is still 10: the second page is added on the main thread, so
        // it shows up only while the test waits.
        Thread.sleep(500)
        assertEquals(10, list.adapter!!.itemCount)
        // Ten plus a second page of two gives 12, which is the last page, since the later scroll
        // adds nothing.
        waitUntil("the second page") { list.adapter!!.itemCount == 12 }
        list.scrollBy(0, -100_000)
        list.scrollBy(0, 100_000)
        waitUntil("the last row") { list.findViewHolderForAdapterPosition(11) != null }
        assertEquals(12, list.adapter!!.itemCount)
        list.row(11).performClick()
        // The picker's result is fed back to MainActivity by hand, as the system would.
        shadowOf(main).receiveResult(request!!.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitUntil("the picked goods") { text(main, R.id.tv_num_books) == "1" }
        assertEquals("童话故事集 第12卷", goodsList().row(0).findViewById<TextView>(R.id.tv_goods_name).text)
    }

    @Test
    fun repricesTheCartAfterEachChangeAndShowsZerosWhenCleared() {
        addToCart("科学百科", "1")
        // One 科学百科 costs 70.00 with no reduction or bonus.
        waitForTotals("¥ 70.00", "¥ 0.00", "0")
        // The row's fifth child raises the count to 2: 2 × 70.00 = 140.00, less a 10.00 reduction,
        // shows 130.00.
        goodsList().row(0).findViewById<CountChangeButton>(R.id.ccb_count_button).getChildAt(4).performClick()
        waitForTotals("¥ 130.00", "-¥10.00", "0")
        addToCart("绘画入门", "3")
        // Adding 绘画入门 makes 3 books and 130.00 + 5.00 = 135.00, while its 100 bonus appears.
        waitForTotals("¥ 135.00", "-¥10.00", "100")
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_clear, 0)
        // A cleared cart shows its zeros in a different format from priced totals, "¥0.0" rather
        // than "¥ 0.00".
        waitForTotals("¥0.0", "¥0.0", "0")
        assertEquals("0", text(main, R.id.tv_num_varieties))
    }

    @Test
    fun deletingARowDropsItsGoods() {
        addToCart("红楼梦", "1")
        addToCart("论语", "2")
        goodsList().row(0).findViewById<View>(R.id.btn_delete).performClick()
        // Row 0 held 红楼梦, so what remains is 论语 at 15.00, one variety and one book.
        waitForTotals("¥ 15.00", "¥ 0.00", "0")
        assertEquals("1", text(main, R.id.tv_num_varieties))
        assertEquals("1", text(main, R.id.tv_num_books))
    }

    @Test
    fun checkOutRefusesAnEmptyCartAndBonusGoodsWithoutAMember() {
        assertEquals(main.getString(R.string.text_empty_contract), toastAfter { main.findViewById<View>(R.id.btn_check).performClick() })
        addToCart("红楼梦", "1")
        // Deleting the only row returns the cart to empty before the bonus goods go in.
        goodsList().row(0).findViewById<View>(R.id.btn_delete).performClick()
        addToCart("绘画入门", "1")
        waitForTotals("¥ 5.00", "¥ 0.00", "100")
        // A bonus item shows its bonus price in its row.
        assertEquals(View.VISIBLE, goodsList().row(0).findViewById<View>(R.id.tv_bonus_price).visibility)
        // Bonus goods cannot be checked out without a member, and none was looked up.
        assertEquals(main.getString(R.string.text_bonus_goods_need_user),
            toastAfter { main.findViewById<View>(R.id.btn_check).performClick() })
    }

    @Test
    fun checkOutOffersTheAutoGoodsThenCreatesTheTradeAndShowsIt() {
        addToCart("红楼梦", "1")
        waitForTotals("¥ 45.00", "¥ 0.00", "0")
        main.findViewById<View>(R.id.btn_check).performClick()
        // Checkout first offers the station's auto goods in a dialog.
        val dialog = ShadowDialog.getLatestDialog() as AutoGoodsListDialog
        val autoGoods = dialog.findViewById<RecyclerView>(R.id.rcv_goods_list)
        autoGoods.row(0).performClick()
        // Taking the first auto item adds 3.00: 45.00 + 3.00 = 48.00, as a second variety.
        waitForTotals("¥ 48.00", "¥ 0.00", "0")
        assertEquals("2", text(main, R.id.tv_num_varieties))
        // Declining further auto goods goes on to create the trade.
        dialog.findViewById<View>(R.id.btn_no_need).performClick()
        var opened: Intent? = null
        waitUntil("the order confirmation") { shadowOf(main).nextStartedActivity?.also { opened = it } != null }
        // T0028 is the trade id the server gives this new trade.
        assertEquals("T0028", opened!!.getStringExtra("tradeID"))
        val confirm = launch<OrderConfirmActivity>(opened!!)
        assertEquals("T0028", text(confirm, R.id.tv_trade_id))
        val goods = confirm.findViewById<RecyclerView>(R.id.rcv_goods_list)
        // Both cart goods come back as the trade's goods, the second with one piece.
        waitUntil("the trade's goods") { goods.adapter!!.itemCount == 2 }
        assertEquals("红楼梦", goods.row(0).findViewById<TextView>(R.id.tv_goods_name).text)
        assertEquals("1件", goods.row(1).findViewById<TextView>(R.id.tv_goods_number).text)
    }

    @Test
    fun aFailedVisitorOrStationLookupAtStartIsShown() {
        // A restarted server knows no session of the stored login.
        val restarted = ShopServer().start().also { Constant.SERVER_URL = it.url }
        // The server address is switched before the new MainActivity is built, so its start-up
        // lookups go to a server without the session.
        try {
            // The expired-session message from the failing visitor or station lookup must reach a
            // toast.
            assertEquals("登录已失效，请重新登录", toastAfter { Robolectric.buildActivity(MainActivity::class.java).setup() })
        } finally {
            restarted.stop()
        }
    }

    @Test
    fun theDrawerOpensTheOtherScreens() {
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        mapOf(R.id.nav_event_course_ticket to EventCourseActivity::class.java,
            R.id.nv_recharge_card_sell to RechargeableCardSaleActivity::class.java,
            R.id.nav_my_sell_list to MyTradeListActivity::class.java,
            R.id.nav_unpaid_order_list to UnpaidOrderListActivity::class.java).forEach { (item, screen) ->
            menu.performIdentifierAction(item, 0)
            // Each menu item must start its own screen; nextStartedActivity takes each start in
            // turn.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
