/*
 * Shows a two-column grid of events of one type, fetched page by page from YHApi. Loading is lazy:
 * the first time the fragment becomes visible, requestFirst fetches page 1, and after that each
 * load-more gesture calls loadMore for the next page. Both requests run on a background thread,
 * then post to the main thread to append to listEvent, which the adapter also reads, and to
 * refresh the grid. Pull-to-refresh is off, so pages only pile up.
 */
package cn.com.dratevik.bookcheckoutcounter.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.activity.EventVerifyActivity
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Activity
import cn.com.dratevik.bookcheckoutcounter.util.PageJumpUtil
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class EventFragment : Fragment() {
    /**
     * Built in onActivityCreated over listEvent, so the adapter and the request callbacks share
     * one list.
     */
    private var adapter: CommonAdapter<Activity>? = null
    /**
     * Filter passed to getActivityList; it is set only through getInstance.
     */
    internal var type = ""
    /**
     * Last loaded page. loadMore asks for curPage + 1, then stores the page number the server
     * returns, so after requestFirst the next request is for page 2.
     */
    internal var curPage = 1
    internal var totalPage = 1
    /**
     * Changed only inside RunOnMainThread blocks and never cleared here, so each page is appended
     * after the earlier ones.
     */
    internal var listEvent = ArrayList<Activity>()

    /**
     * Makes sure page 1 is requested only once, the first time the fragment is shown.
     */
    private var isFirstLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Only load-more is enabled, and it is what drives loadMore.
        view!!.findViewById<SmartRefreshLayout>(R.id.srf_event).setEnableRefresh(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.srf_event).setOnLoadMoreListener { this.loadMore() }

        adapter = object : CommonAdapter<Activity>(context, R.layout.item_event_list, listEvent) {
            override fun convert(holder: ViewHolder, t: Activity, position: Int) {

                holder.setText(R.id.tv_event_name, t.activityName)
                holder.setText(R.id.tv_event_subname, t.activitySubName)
                holder.setText(R.id.tv_event_start_time, t.startTime)
                holder.setText(R.id.tv_event_address, t.address)
                holder.setText(R.id.tv_event_price, StringUtil.withCurrency(t.price))

                GlideApp.with(context!!).load(t.activityLogo).into(holder.getView<ImageView>(R.id.iv_event_image))

                // Every card's button opens the same verify screen, and the tapped event is not
                // passed along.
                holder.setOnClickListener(R.id.btn_check_ticket) { v ->
                    PageJumpUtil.JumpToByClass(activity, EventVerifyActivity::class.java)
                }
            }
        }
        val rcvEvent = view!!.findViewById<RecyclerView>(R.id.rcv_event)
        // Two cards per row.
        rcvEvent.layoutManager = GridLayoutManager(context, 2)

        rcvEvent.adapter = adapter
    }

    /**
     * Fetches the page after curPage off the main thread and appends its results to the grid.
     */
    private fun loadMore() {
        ThreadUtil.RunOnAsyncThread {
            val eventApiResp = YHApi.getInstance().getActivityList(type, curPage + 1)
            // A non-empty errStr means failure: a toast is shown, resp is not read, and the list
            // stays as it was.
            if (!eventApiResp.errStr.isNullOrEmpty()) {
                ToastUtil.ShowCenterToast__OnMainThread(context, eventApiResp.errStr!!, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            } else {
                val eventResp = eventApiResp.resp as Activity.ActivityResp
                // State is changed on the main thread so it cannot change while the adapter reads
                // listEvent.
                ThreadUtil.RunOnMainThread { ->
                    curPage = eventResp.rtnCurPage
                    totalPage = eventResp.rtnPageCount
                    for (item in eventResp.resultList) {
                        listEvent.add(item)
                    }
                    // If the view is gone by the time the response arrives, the notify is skipped,
                    // but the items are still appended.
                    view?.findViewById<RecyclerView>(R.id.rcv_event)?.adapter?.notifyDataSetChanged()
                }
            }

            // Runs after both success and error, so the load-more indicator always stops. The view
            // is gone once the screen has closed.
            ThreadUtil.RunOnMainThread { -> view?.findViewById<SmartRefreshLayout>(R.id.srf_event)?.finishLoadMore() }
        }
    }

    /**
     * Loads page 1. It leaves curPage at its starting value of 1.
     */
    private fun requestFirst() {
        ThreadUtil.RunOnAsyncThread {
            val eventApiResp = YHApi.getInstance().getActivityList(type, 1)
            if (!eventApiResp.errStr.isNullOrEmpty()) {
                ToastUtil.ShowCenterToast__OnMainThread(context, eventApiResp.errStr!!, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            } else {
                val eventResp = eventApiResp.resp as Activity.ActivityResp
                ThreadUtil.RunOnMainThread { ->
                    totalPage = eventResp.rtnPageCount
                    for (item in eventResp.resultList) {
                        listEvent.add(item)
                    }
                    view?.findViewById<RecyclerView>(R.id.rcv_event)?.adapter?.notifyDataSetChanged()
                }
            }

            ThreadUtil.RunOnMainThread { -> view?.findViewById<SmartRefreshLayout>(R.id.srf_event)?.finishLoadMore() }
        }
    }

    /**
     * Triggers the first load on first visibility instead of on creation, so hidden tabs make no
     * request.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        if (isFirstLoad && isVisibleToUser) {
            isFirstLoad = false
            requestFirst()
        }
    }

    companion object {

        /**
         * Creates the fragment and sets the event type that all its requests use.
         */
        fun getInstance(type: String): EventFragment {
            val f = EventFragment()
            f.type = type
            return f
        }
    }
}
