/*
 * Shows a paged list of unpaid trades whose rows can expand to show their goods. Network calls run
 * on a background thread through YHApi, and their results are applied on the main thread. initView
 * sets up the adapter over tradeList and the load-more listener, then loads page 1 through
 * queryTradeInfo. loadMoreTradeList then appends page curPage + 1 until curPage reaches totalPage.
 * expandGoodsList toggles a row by tradeID, fetches that trade's goods only when none are cached
 * in goodsListData, and hands them to renderGoodsList, which fills a nested list inside the row's
 * view.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Trade
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil
import cn.com.dratevik.bookcheckoutcounter.view.dialog.LoadingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.ArrayList
import java.util.HashMap
import java.util.WeakHashMap

class UnpaidOrderListActivity : AppCompatActivity() {

    /**
     * Page count from the last successful response. It is 0 until the first page arrives, so a
     * load-more before then fails the check in the listener and turns load-more off.
     */
    var totalPage: Int = 0
    /**
     * The row adapter holds this same list object, so it must be changed in place and only on the
     * main thread, just before notifyDataSetChanged.
     */
    var tradeList = ArrayList<Trade>()
    /**
     * Goods cache keyed by tradeID. Its keys are weak, so an entry can vanish once no other strong
     * reference to that key string remains, and the next expand then fetches again.
     */
    private var goodsListData = WeakHashMap<String, Array<Trade.Goods>>()
    /**
     * Only key presence matters: a present tradeID means the row is expanded. The stored value is
     * always true.
     */
    private var goodsListIsExpanded = HashMap<String, Boolean>()
    /**
     * Starts at 1 and is replaced by each response's rtnCurPage.
     */
    var curPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unpaid_order_list)
        this.initView()

    }

    fun initView() {

        val rcvUnpaidOrderList = this.findViewById<RecyclerView>(R.id.rcv_unpaid_order_list)

        rcvUnpaidOrderList.layoutManager = LinearLayoutManager(this)

        // The adapter is created once over tradeList. Later loads change that list and notify the
        // adapter instead of replacing it.
        rcvUnpaidOrderList.adapter = object : CommonAdapter<Trade>(this, R.layout.item_goods_unpaid_list, this.tradeList) {

            override fun convert(holder: ViewHolder, t: Trade, position: Int) {

                holder.setText(R.id.tv_trade_id, t.tradeID)
                holder.setText(R.id.tv_trade_total, StringUtil.withCurrency(t.totalMoney))
                // Both the trade total and the goods total show totalMoney.
                holder.setText(R.id.tv_goods_total_money, StringUtil.withCurrency(t.totalMoney))

                // Expansion state is keyed by tradeID, not position. The row's convert view is
                // passed so expandGoodsList can find that row's goods container.
                holder.setOnClickListener(R.id.iv_expand_goods_list, View.OnClickListener {

                    this@UnpaidOrderListActivity.expandGoodsList(holder.getConvertView(), t.tradeID)

                })

                holder.setOnClickListener(R.id.btn_continue_pay, View.OnClickListener {

                    //TODO: complete this function

                })

            }

        }

        // Fetches the next page while curPage < totalPage. Otherwise it disables load-more and
        // calls finishLoadMore so the footer stops; for example, curPage 2 with totalPage 2
        // disables it.
        findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).setOnLoadMoreListener {//加载更多

            if (this.curPage < this.totalPage)
                this.loadMoreTradeList()
            else {
                findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).setEnableLoadMore(false)
                findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).finishLoadMore()
            }

        }

        // Pull-to-refresh is off, so the list only grows through load-more.
        findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).setEnableRefresh(false)

        this.queryTradeInfo(1)

    }
    /**
     * Replaces the whole list with the given page and shows the loading dialog while the request
     * runs.
     */
    fun queryTradeInfo(page : Int) {

        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_refreshing)).show()

        ThreadUtil.RunOnAsyncThread {

            val listResp = YHApi.instance.getUnpaidTradeList(page)

            // On an error the toast is shown and the list is left unchanged. The dialog is still
            // dismissed by the step below.
            if(!listResp.errStr.isNullOrEmpty())
            {
                ToastUtil.ShowCenterToast__OnMainThread(this@UnpaidOrderListActivity, listResp.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            }
            else {

                val tradeListInfo = listResp.resp as Trade.TradeList
                // The adapter's list changes on the main thread, in the same step that notifies it.
                ThreadUtil.RunOnMainThread {
                    this@UnpaidOrderListActivity.tradeList.clear()
                    // A negative rtnCount leaves the list cleared and the page counters unchanged,
                    // and the adapter is still notified, so the view shows an empty list.
                    if (tradeListInfo.rtnCount >= 0) {
                        tradeListInfo.resultList
                                .forEach {
                                    this@UnpaidOrderListActivity.tradeList.add(it)
                                }
                        this@UnpaidOrderListActivity.curPage = tradeListInfo.rtnCurPage
                        this@UnpaidOrderListActivity.totalPage = tradeListInfo.rtnPageCount
                    }
                    this@UnpaidOrderListActivity.findViewById<RecyclerView>(R.id.rcv_unpaid_order_list).adapter?.notifyDataSetChanged()
                }
            }

            ThreadUtil.RunOnMainThread {
                LoadingDialog.staticDismiss()
            }

        }

    }

    /**
     * Appends the next page to tradeList without showing the loading dialog. The footer's own
     * progress is ended with finishLoadMore on every path.
     */
    fun loadMoreTradeList() {

        //进入该函数之前判断curPage是否小于totalPage，否则不启用上拉加载功能
        ThreadUtil.RunOnAsyncThread {

            // curPage is read on the background thread; it is only written on the main thread.
            val listResp = YHApi.instance.getUnpaidTradeList(this@UnpaidOrderListActivity.curPage + 1)

            if(!listResp.errStr.isNullOrEmpty())
            {
                ThreadUtil.RunOnMainThread {
                    ToastUtil.ShowCenterToast__OnMainThread(this@UnpaidOrderListActivity, listResp.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
                    // finishLoadMore is called here too so the footer stops on failure. Load-more
                    // stays enabled, so pulling again retries.
                    findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).finishLoadMore()
                }
            }
            else {

                val tradeListInfo = listResp.resp as Trade.TradeList

                ThreadUtil.RunOnMainThread {
                    if (tradeListInfo.rtnCount >= 0) {
                        tradeListInfo.resultList
                                .forEach {
                                    this@UnpaidOrderListActivity.tradeList.add(it)
                                }
                        this@UnpaidOrderListActivity.curPage = tradeListInfo.rtnCurPage
                        this@UnpaidOrderListActivity.totalPage = tradeListInfo.rtnPageCount
                    }
                    this@UnpaidOrderListActivity.findViewById<RecyclerView>(R.id.rcv_unpaid_order_list).adapter?.notifyDataSetChanged()
                    // Re-checks after every page. For example, rtnCurPage 3 with rtnPageCount 3
                    // turns load-more off; rtnCurPage 2 with rtnPageCount 3 keeps it on.
                    this@UnpaidOrderListActivity.findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).setEnableLoadMore(this@UnpaidOrderListActivity.curPage < this@UnpaidOrderListActivity.totalPage)
                    this@UnpaidOrderListActivity.findViewById<SmartRefreshLayout>(R.id.srf_unpaid_trade).finishLoadMore()
                }
            }

        }

    }
    /**
     * Toggles the goods list under one trade row, using cached goods when present and otherwise
     * fetching them.
     */
    fun expandGoodsList(view: View, tradeID: String) {

        // Collapsing only hides the container and clears the flag. Cached goods stay in
        // goodsListData for the next expand.
        if (this.goodsListIsExpanded.containsKey(tradeID)) {

            this.goodsListIsExpanded.remove(tradeID)

            view.findViewById<LinearLayout>(R.id.ll_goods_container).visibility = View.GONE

        } else {

            // The row is marked expanded before any fetch starts.
            this.goodsListIsExpanded[tradeID] = true

            var  goods: Array<Trade.Goods>? = null

            // Looks up cached goods for this trade so a repeat expand can skip the network call.
            if (this.goodsListData.containsKey(tradeID))
                goods = this.goodsListData[tradeID]

            if (goods == null) {

                LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_refreshing)).show()

                ThreadUtil.RunOnAsyncThread {

                    val goodsListResp = YHApi.instance.getUserTradeGoodsList(tradeID)

                    if(!goodsListResp.errStr.isNullOrEmpty())
                    {
                        ToastUtil.ShowCenterToast__OnMainThread(this@UnpaidOrderListActivity, goodsListResp.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
                    }
                    else
                    {
                        // When respArray is null or not an array of Trade.Goods, data is null and
                        // nothing is cached.
                        val data = goodsListResp.respArray as? Array<Trade.Goods>
                        if (data != null) {
                            this@UnpaidOrderListActivity.goodsListData[tradeID] = data
                            goods = data
                        }
                    }

                    // Without goods, after an error too, the row stays closed and the next tap
                    // fetches again.
                    if (goods == null) {
                        ThreadUtil.RunOnMainThread { this@UnpaidOrderListActivity.goodsListIsExpanded.remove(tradeID) }
                    } else {
                        // renderGoodsList switches to the main thread itself, so calling it from
                        // this background thread is allowed.
                        this@UnpaidOrderListActivity.renderGoodsList(view, goods)
                    }

                    LoadingDialog.staticDismiss()

                }

            } else
                this@UnpaidOrderListActivity.renderGoodsList(view, goods)

        }

    }

    /**
     * Shows the row's goods container and, when goods is non-null, fills it with a new layout
     * manager and adapter on each call. Because the work is posted to the main thread, it can be
     * called from any thread.
     */
    fun renderGoodsList(view: View, goods: Array<Trade.Goods>?) {

        ThreadUtil.RunOnMainThread {

            view.findViewById<LinearLayout>(R.id.ll_goods_container).visibility = View.VISIBLE

            goods?.let {

                val goodsList = it.toList()

                val rcvGoodsListContainer = view.findViewById<RecyclerView>(R.id.rcv_goods_list_container)

                rcvGoodsListContainer.layoutManager = LinearLayoutManager(this)

                // Nested scrolling is off so the inner list does not scroll separately from the
                // outer trade list.
                rcvGoodsListContainer.isNestedScrollingEnabled = false

                rcvGoodsListContainer.adapter = object : CommonAdapter<Trade.Goods>(this, R.layout.item_goods_list, goodsList) {

                    override fun convert(holder: ViewHolder, g: Trade.Goods, position: Int) {

                        // A missing or failed image falls back to ic_no_pic.
                        GlideApp.with(this@UnpaidOrderListActivity)
                                .load(g.imageUrl)
                                .error(R.drawable.ic_no_pic)
                                .into(holder.getView<ImageView>(R.id.iv_goods_image))

                        holder.setText(R.id.tv_goods_name, g.goodsName)

                        // goodsNumber fills the %d slot of the quantity text.
                        holder.setText(R.id.tv_goods_number, String.format("共 %d 件", g.goodsNumber))

                        // The price uses oldPrice with a fixed currency sign prefix rather than
                        // StringUtil.withCurrency, which the trade rows use.
                        holder.setText(R.id.tv_goods_price, "¥" + g.oldPrice)

                    }

                }

            }

        }

    }

}
