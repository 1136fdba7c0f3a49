/*
 * Shows the current user's sale trades for a date range as a paged list, with a summary of amounts
 * received per payment channel. onCreate sets the range to yesterday through today and loads page
 * 1. queryTradeInfo replaces the list and summary, and loadMoreTradeList appends the next page.
 * Both run network calls on a background thread and post every view and list change to the main
 * thread. Each row can expand to show its goods, which are fetched once per trade ID and kept in a
 * weak cache.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.config.Constant
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Trade
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.TradeSummary
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil
import cn.com.dratevik.bookcheckoutcounter.view.dialog.DateRangePicker
import cn.com.dratevik.bookcheckoutcounter.view.dialog.LoadingDialog

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_my_trade_list.*
import kotlinx.android.synthetic.main.item_sale_list.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.WeakHashMap

/**
 * Implementing the picker listener lets the date dialog call OnDateRangeSet directly when the user
 * confirms a range.
 */
class MyTradeListActivity : AppCompatActivity(), DateRangePicker.OnDateRangeSetListener {

    var adapter: CommonAdapter<Trade>? = null
    private var dateRangePickerDialog: DateRangePicker? = null
    /**
     * totalPage and curPage come from the last list response, and curPage < totalPage is the only
     * test that enables load-more.
     */
    var totalPage = 0
    /**
     * Backing list of the row adapter; it is changed only inside main-thread runnables, next to
     * the notify call.
     */
    var tradeList = ArrayList<Trade>()
    /**
     * Both dates are yyyy-MM-dd strings passed unchanged to the list and summary calls.
     */
    var endDate = ""
    var startDate = ""
    var curPage = 1
    var tradeSummary = TradeSummary()
    /**
     * Goods arrays cached by trade ID; weak keys let an entry drop once its ID string is no longer
     * held elsewhere, and the next expand then fetches again.
     */
    private var goodsListData = WeakHashMap<String, Array<Trade.Goods>>()
    /**
     * A trade ID is present only while its row is open; the stored value is always true and never
     * read.
     */
    private val goodsListIsExpanded = HashMap<String, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_trade_list)
        dateRangePickerDialog = DateRangePicker(this)
        dateRangePickerDialog?.setOnDateRangeSetListener(this)
        // Subtracts 86,400,000 ms from now, so at 10:00 on any day the start date is the previous
        // calendar day.
        startDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000))
        endDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(System.currentTimeMillis()))
        tv_start_time.text = startDate
        tv_end_time.text = endDate
        adapter = object : CommonAdapter<Trade>(this, R.layout.item_sale_list, tradeList) {
            override fun convert(holder: ViewHolder, t: Trade, position: Int) {
                holder.setText(R.id.tv_trade_id, t.tradeID)
                holder.setText(R.id.tv_pay_channel, Constant.payChannel[t.PayChannel])
                holder.setText(R.id.tv_trade_total, StringUtil.withCurrency(t.totalMoney))
                holder.setText(R.id.tv_goods_total_money, StringUtil.withCurrency(t.totalMoney))
                // Expansion is keyed by trade ID, and the row view is passed so expandGoodsList
                // can toggle its goods section in place.
                holder.setOnClickListener(R.id.iv_expand_goods_list, View.OnClickListener {
                    expandGoodsList(holder.convertView, t.tradeID)
                })
                holder.setOnClickListener(R.id.btn_print_recipt, View.OnClickListener {
                    //TODO: PRINT RECIPT
                })
            }
        }
        ll_choose_date.setOnClickListener {
            dateRangePickerDialog?.show()
        }
        rcv_trade_list.layoutManager = LinearLayoutManager(this)
        rcv_trade_list.adapter = adapter
        // With no further page, load-more is switched off and the pending indicator is finished so
        // it does not keep spinning.
        srf_orders.setOnLoadMoreListener {
            if (curPage < totalPage) {
                loadMoreTradeList()
            } else {
                srf_orders.setEnableLoadMore(false)
                srf_orders.finishLoadMore()
            }
        }
        // Pull-to-refresh is off; the list reloads only from onCreate or a new date range.
        srf_orders.setEnableRefresh(false)
        queryTradeInfo(1)
    }

    /**
     * The page argument affects only the list call; the summary always covers the whole range. The
     * loading dialog shown here is dismissed on every path, including a list error.
     */
    fun queryTradeInfo(page: Int) {
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_refreshing)).show()
        ThreadUtil.RunOnAsyncThread({
            // Both requests run one after the other on the background thread; a list error shows a
            // toast and leaves the current rows unchanged.
            val tradeList = YHApi.getInstance().getMySaleTradeList(startDate, endDate, page)
            val tradeInfo = YHApi.getInstance().getMySaleTradeSummary(startDate, endDate)
            if (!tradeList.errStr.isNullOrEmpty()) {
                ToastUtil.ShowCenterToast__OnMainThread(this, tradeList.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            } else {
                val tradeListInfo = tradeList.resp as Trade.TradeList
                // The adapter's list changes on the main thread, in the same step that notifies it.
                ThreadUtil.RunOnMainThread({
                    this.tradeList.clear()
                    // A negative rtnCount leaves the list empty and the page counters as they
                    // were; for example, rtnCurPage 1 with rtnPageCount 3 enables load-more.
                    if (tradeListInfo.rtnCount >= 0) {
                        for (trade in tradeListInfo.resultList) {
                            this.tradeList.add(trade)
                        }
                        this.curPage = tradeListInfo.rtnCurPage
                        this.totalPage = tradeListInfo.rtnPageCount
                    }
                    // The summary is requested even when only the list is wanted. invalidate, which
                    // also notifies the adapter, runs only when both calls succeed; else the list
                    // alone is refreshed.
                    if (!tradeInfo.errStr.isNullOrEmpty()) {
                        ToastUtil.ShowCenterToast__OnMainThread(this, tradeInfo.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
                        adapter?.notifyDataSetChanged()
                        srf_orders.setEnableLoadMore(this.curPage < this.totalPage)
                    } else {
                        this.tradeSummary = tradeInfo.resp as TradeSummary
                        this.invalidate()
                    }
                })
            }
            ThreadUtil.RunOnMainThread({
                LoadingDialog.staticDismiss()
            })
        })
    }

    /**
     * Requests curPage + 1, so curPage 2 asks for page 3; on error curPage is unchanged and the
     * next pull asks for the same page again.
     */
    fun loadMoreTradeList() {
        ThreadUtil.RunOnAsyncThread({
            val tradeList = YHApi.getInstance().getMySaleTradeList(startDate, endDate, this.curPage + 1)
            if (!tradeList.errStr.isNullOrEmpty()) {
                ThreadUtil.RunOnMainThread({
                    ToastUtil.ShowCenterToast__OnMainThread(this, tradeList.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
                    srf_orders.finishLoadMore()
                })
            } else {
                val tradeList = tradeList.resp as Trade.TradeList
                ThreadUtil.RunOnMainThread({
                    // Rows are appended here, unlike queryTradeInfo, which clears the list first.
                    if (tradeList.rtnCount >= 0) {
                        for (trade in tradeList.resultList) {
                            this.tradeList.add(trade)
                        }
                        this.curPage = tradeList.rtnCurPage
                        this.totalPage = tradeList.rtnPageCount
                    }
                    adapter?.notifyDataSetChanged()
                    srf_orders.setEnableLoadMore(this.curPage < this.totalPage)
                    srf_orders.finishLoadMore()
                })
            }
        })
    }

    /**
     * A new range always restarts at page 1, because queryTradeInfo clears the rows before filling
     * them.
     */
    override fun OnDateRangeSet(startDate: String, endDate: String) {
        this.startDate = startDate
        this.endDate = endDate
        tv_start_time.text = startDate
        tv_end_time.text = endDate
        queryTradeInfo(1)
    }

    /**
     * Must run on the main thread after tradeSummary has been assigned, since it writes the
     * summary fields straight into the views.
     */
    fun invalidate() {
        adapter?.notifyDataSetChanged()
        srf_orders.setEnableLoadMore(this.curPage < this.totalPage)
        tv_wallet_receive.text = StringUtil.withCurrency(this.tradeSummary.walletMoney)
        tv_alipay_receive.text = StringUtil.withCurrency(this.tradeSummary.alipayMoney)
        tv_wechat_receive.text = StringUtil.withCurrency(this.tradeSummary.weChatMoney)
        tv_total_receive.text = StringUtil.withCurrency(this.tradeSummary.totalMoney)
        // The order count is formatted as an integer followed by a unit suffix.
        tv_sale_order_count.text = String.format("%d单", this.tradeSummary.totalCount)
    }

    /**
     * Toggles a row by trade ID: closing hides the goods container and shows the trade total
     * again, and opening does the reverse through renderGoodsList.
     */
    fun expandGoodsList(view: View, tradeID: String) {
        if (goodsListIsExpanded.containsKey(tradeID)) {
            goodsListIsExpanded.remove(tradeID)
            view.ll_goods_container.visibility = LinearLayout.GONE
            view.tv_field_trade_total.visibility = TextView.VISIBLE
            view.tv_trade_total.visibility = TextView.VISIBLE
        } else {
            // The row is marked open before any fetch, so the state reads as open while the
            // request is in flight.
            goodsListIsExpanded.put(tradeID, true)
            var goodsList: Array<Trade.Goods>? = null
            if (goodsListData.containsKey(tradeID)) {
                goodsList = goodsListData.get(tradeID)
            }
            // A null here means an uncached trade. After a failed fetch the row stays closed.
            if (goodsList == null) {
                LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_refreshing)).show()
                ThreadUtil.RunOnAsyncThread({
                    val goodsListResp = YHApi.getInstance().getUserTradeGoodsList(tradeID)
                    if (!goodsListResp.errStr.isNullOrEmpty()) {
                        ToastUtil.ShowCenterToast__OnMainThread(this, goodsListResp.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
                    } else {
                        // The safe cast yields null when respArray is not an array of goods, and
                        // that case is then treated like a failed fetch.
                        val data = goodsListResp.respArray as? Array<Trade.Goods>
                        if (data != null) {
                            goodsListData.put(tradeID, data)
                            goodsList = data
                        }
                    }
                    // goodsList is the captured local, so it is non-null here only if the cache
                    // hit or this fetch stored data.
                    if (goodsList == null) {
                        // The open mark is cleared on the main thread, which is where the click
                        // handler reads it.
                        ThreadUtil.RunOnMainThread({ goodsListIsExpanded.remove(tradeID) })
                    } else {
                        // renderGoodsList posts its own work to the main thread, so calling it
                        // from this background thread is allowed.
                        renderGoodsList(view, goodsList)
                    }
                    LoadingDialog.staticDismiss()
                })
            } else {
                renderGoodsList(view, goodsList)
            }
        }
    }

    /**
     * Visibility changes always apply; a null list only skips building the inner adapter.
     */
    fun renderGoodsList(view: View, goodsList: Array<Trade.Goods>?) {
        ThreadUtil.RunOnMainThread({
            view.ll_goods_container.visibility = LinearLayout.VISIBLE
            view.tv_field_trade_total.visibility = TextView.GONE
            view.tv_trade_total.visibility = TextView.GONE
            /* Goods List */
            if (goodsList != null) {
                // The array is copied into a list because the adapter takes a list.
                val goodsListCopy = goodsList.toList()
                view.rcv_goods_list_container.layoutManager = LinearLayoutManager(this)
                // Nested scrolling is off so the goods list scrolls with the outer trade list
                // instead of on its own.
                view.rcv_goods_list_container.isNestedScrollingEnabled = false
                view.rcv_goods_list_container.adapter = object : CommonAdapter<Trade.Goods>(
                    this,
                    R.layout.item_goods_list,
                    goodsListCopy) {
                    override fun convert(holder: ViewHolder, g: Trade.Goods, position: Int) {
                        // Glide shows ic_no_pic when the image URL fails to load.
                        GlideApp.with(this@MyTradeListActivity).load(g.imageUrl)
                            .error(R.drawable.ic_no_pic)
                            .into(holder.getView<ImageView>(R.id.iv_goods_image))
                        holder.setText(R.id.tv_goods_name, g.goodsName)
                        holder.setText(R.id.tv_goods_number, String.format("%d件", g.goodsNumber))
                        holder.setText(R.id.tv_goods_price, "¥" + g.oldPrice)
                    }
                }
            }
        })
    }
}
