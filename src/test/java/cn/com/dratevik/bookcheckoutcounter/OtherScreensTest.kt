/*
 * Covers the screens the checkout's drawer opens: event and course lists, recharge card sale, my
 * sales and unpaid orders, each against the shop rule's server. Each screen is built from the
 * Intent the drawer actually sent, so its extras come from the real menu path. Paging is checked
 * the same way throughout: scroll to the end, see that nothing changes while the main thread is
 * held, then wait for the grown count. Expanded trades load their goods on demand.
 */
package cn.com.dratevik.bookcheckoutcounter

import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.activity.EventCourseActivity
import cn.com.dratevik.bookcheckoutcounter.activity.EventVerifyActivity
import cn.com.dratevik.bookcheckoutcounter.activity.MyTradeListActivity
import cn.com.dratevik.bookcheckoutcounter.activity.RechargeableCardSaleActivity
import cn.com.dratevik.bookcheckoutcounter.activity.UnpaidOrderListActivity
import cn.com.dratevik.bookcheckoutcounter.fragment.EventFragment
import cn.com.dratevik.bookcheckoutcounter.view.FixedTextView
import cn.com.dratevik.bookcheckoutcounter.view.dialog.DateRangePicker
import cn.com.dratevik.bookcheckoutcounter.view.input.OneButtonInputArea
import cn.com.dratevik.bookcheckoutcounter.view.input.ScanInputArea
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    @get:Rule
    val shop = ServerRule()

    /** Opens a screen from the checkout's drawer, as the app does. */
    private fun fromDrawer(item: Int): Intent {
        // A checkout screen is opened only to use its drawer; the Intent it started is returned.
        val main = startMain()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Scrolls a list to its end, which asks for more, until it holds [rows] rows. The rows change
     * on the main thread only, never while the list may be laying out.
     */
    private fun loadMore(list: RecyclerView, rows: Int) {
        // Counted first, so growth can be measured against it.
        val before = list.adapter!!.itemCount
        list.row(0)
        list.scrollBy(0, 100_000)
        Thread.sleep(500)
        assertEquals(before, list.adapter!!.itemCount)
        waitUntil("$rows rows") { list.adapter!!.itemCount == rows }
    }

    private fun name(list: RecyclerView, position: Int, id: Int) =
        list.row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun eventsAndCoursesTabsListTheirActivitiesAndLoadMore() {
        // The controller is kept so the screen can be closed later in the test.
        val controller = Robolectric.buildActivity(EventCourseActivity::class.java, fromDrawer(R.id.nav_event_course_ticket)).setup()
        val screen = controller.get()
        val events = screen.findViewById<View>(R.id.pg_activity).findViewById<RecyclerView>(R.id.rcv_event)
        // Ten rows per page; the second page brings two more.
        waitUntil("the first page of events") { events.adapter!!.itemCount == 10 }
        assertEquals("周末读书会 第1期", name(events, 0, R.id.tv_event_name))
        assertEquals("¥ 10.00", name(events, 0, R.id.tv_event_price))
        loadMore(events, 12)
        events.row(0).findViewById<View>(R.id.btn_check_ticket).performClick()
        // The first event's ticket check opens EventVerifyActivity.
        assertEquals(EventVerifyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // The second tab holds AT_COURSE; its fragment is found by type rather than by position.
        screen.findViewById<CommonTabLayout>(R.id.tab_event_course).getChildAt(1).performClick()
        val courses = screen.supportFragmentManager.fragments.filterIsInstance<EventFragment>()
            .first { it.type == "AT_COURSE" }.view!!.findViewById<RecyclerView>(R.id.rcv_event)
        waitUntil("the courses") { courses.adapter!!.itemCount == 3 }
        assertEquals("少儿书法课", name(courses, 0, R.id.tv_event_name))

        // The screen closes while another page of events is on its way.
        val eventsTab = screen.supportFragmentManager.fragments.filterIsInstance<EventFragment>().first { it.type == "AT_EVENT" }
        // Scrolling the events to the end asks for another page just before the activity is
        // destroyed.
        events.scrollBy(0, 100_000)
        controller.pause().stop().destroy()
        // curPage reaching 3 shows the answer that came after destroy was still taken in by the
        // fragment.
        waitUntil("the third page") { eventsTab.curPage == 3 }
    }

    @Test
    fun rechargeCardSaleFindsTheMemberAndAddsAndDeletesCardRows() {
        val screen = launch<RechargeableCardSaleActivity>(fromDrawer(R.id.nv_recharge_card_sell))
        screen.findViewById<ScanInputArea>(R.id.input_user_phone).confirm("13900000002")
        val label = screen.findViewById<FixedTextView>(R.id.fixed_tv_user)
        waitUntil("the member label") { label.visibility == View.VISIBLE }
        // The label joins name and phone with " : ".
        assertEquals("李四 : 13900000002", label.text)

        val cards = screen.findViewById<RecyclerView>(R.id.rcv_more_card)
        screen.findViewById<View>(R.id.btn_add_card).performClick()
        screen.findViewById<View>(R.id.btn_add_card).performClick()
        assertEquals(2, cards.adapter!!.itemCount)
        ((cards.row(1) as OneButtonInputArea).getChildAt(0) as EditText).setText("C002")
        // A third row is added after C002 was typed into the second, which must keep its text.
        screen.findViewById<View>(R.id.btn_add_card).performClick()
        assertEquals("C002", (cards.row(1) as OneButtonInputArea).text)
        val row = cards.row(0) as OneButtonInputArea
        // The delete control is the row's last child, labelled by action_delete.
        val delete = row.getChildAt(row.childCount - 1) as TextView
        assertEquals(screen.getString(R.string.action_delete), delete.text)
        // Deleting the first of three rows leaves 2, and C002 moves up from row 1 to row 0.
        delete.performClick()
        assertEquals(2, cards.adapter!!.itemCount)
        assertEquals("C002", (cards.row(0) as OneButtonInputArea).text)
    }

    @Test
    fun mySalesListsTheTradesAndSummaryOfTheChosenDaysAndExpandsATrade() {
        val screen = launch<MyTradeListActivity>(fromDrawer(R.id.nav_my_sell_list))
        screen.findViewById<View>(R.id.ll_choose_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DateRangePicker
        picker.startDate = "2026-12-01"
        picker.endDate = "2026-12-12"
        val trades = screen.findViewById<RecyclerView>(R.id.rcv_trade_list)
        val before = trades.adapter!!.itemCount
        // The count is read before confirming, to check after the sleep that the new trades wait
        // for the main thread.
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        Thread.sleep(500)
        assertEquals(before, trades.adapter!!.itemCount)
        // Twelve trades in the chosen days; the channel sums 347.00 + 295.00 + 305.00 give the
        // 947.00 total.
        waitUntil("the summary") { text(screen, R.id.tv_sale_order_count) == "12单" }
        assertEquals("¥ 347.00", text(screen, R.id.tv_wallet_receive))
        assertEquals("¥ 295.00", text(screen, R.id.tv_alipay_receive))
        assertEquals("¥ 305.00", text(screen, R.id.tv_wechat_receive))
        assertEquals("¥ 947.00", text(screen, R.id.tv_total_receive))
        assertEquals(10, trades.adapter!!.itemCount)
        assertEquals("T0012", name(trades, 0, R.id.tv_trade_id))
        // The pay channel code is shown through Constant.payChannel's labels, here the wallet's.
        assertEquals("钱包", name(trades, 0, R.id.tv_pay_channel))
        assertEquals("¥ 75.00", name(trades, 0, R.id.tv_goods_total_money))
        // Ten, then twelve rows, matching the 12 counted in the summary.
        loadMore(trades, 12)
        trades.scrollBy(0, -100_000)
        trades.scrollBy(0, 100_000)
        Thread.sleep(300)
        // The looper is run by hand so any page a second scroll asked for would be in; there is
        // none, and the count stays 12.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12, trades.adapter!!.itemCount)

        trades.scrollBy(0, -100_000)
        assertEquals("支付宝", name(trades, 2, R.id.tv_pay_channel))
        // Only the expanded third trade shows its goods; its total line hides, and row 0 stays
        // collapsed.
        val third = trades.row(2)
        third.findViewById<View>(R.id.iv_expand_goods_list).performClick()
        val goods = third.findViewById<RecyclerView>(R.id.rcv_goods_list_container)
        // The goods are fetched when the trade is expanded, so their rows are awaited.
        waitUntil("the trade's goods") { goods.adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.ll_goods_container).visibility)
        assertEquals(View.GONE, third.findViewById<View>(R.id.tv_trade_total).visibility)
        assertEquals("科学百科", name(goods, 0, R.id.tv_goods_name))
        assertEquals("1件", name(goods, 0, R.id.tv_goods_number))
        assertEquals(View.GONE, trades.row(0).findViewById<View>(R.id.ll_goods_container).visibility)
        assertEquals(View.VISIBLE, trades.row(0).findViewById<View>(R.id.tv_trade_total).visibility)
    }

    @Test
    fun unpaidOrdersListWithPagingAndExpandATrade() {
        val screen = launch<UnpaidOrderListActivity>(fromDrawer(R.id.nav_unpaid_order_list))
        val trades = screen.findViewById<RecyclerView>(R.id.rcv_unpaid_order_list)
        waitUntil("the first page") { trades.adapter!!.itemCount == 10 }
        assertEquals("T0026", name(trades, 0, R.id.tv_trade_id))
        assertEquals("¥ 38.00", name(trades, 0, R.id.tv_trade_total))
        loadMore(trades, 12)
        trades.scrollBy(0, -100_000)
        val third = trades.row(2)
        third.findViewById<View>(R.id.iv_expand_goods_list).performClick()
        val goods = third.findViewById<RecyclerView>(R.id.rcv_goods_list_container)
        waitUntil("the trade's goods") { goods.adapter?.itemCount == 1 }
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.ll_goods_container).visibility)
        assertEquals("科学百科", name(goods, 0, R.id.tv_goods_name))
        // The unpaid list shows counts as "共 1 件", unlike "1件" on my sales.
        assertEquals("共 1 件", name(goods, 0, R.id.tv_goods_number))
    }
}
