/*
 * Shows the goods of a search result saved earlier in KvdbUtil, pages more in on demand, and
 * returns the tapped item to the caller. onCreate copies the stored goods into resultData, and
 * initView binds the RecyclerView adapter to that same list. loadMore fetches the next page on a
 * background thread, then appends and notifies on the main thread. A tap saves the chosen Goods
 * under KeySelectFromSearchResultStorage and finishes with RESULT_OK, so the caller reads the
 * choice from storage, not from the result intent.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.data.SearchResult
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods
import cn.com.dratevik.bookcheckoutcounter.util.KvdbUtil
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class SearchResultActivity : AppCompatActivity() {

    companion object {
        /**
         * Storage key the caller reads after this screen returns RESULT_OK.
         */
        const val KeySelectFromSearchResultStorage = "KeySelectFromSearchResultStorage"
    }

    /**
     * The adapter holds this same list, so rows appear only after items are appended here and the
     * adapter is notified.
     */
    var resultData: ArrayList<Goods> = ArrayList()
    private var searchInfo: SearchResult? = null
    /**
     * loadMore asks for curPage + 1, so the stored result counts as page 1.
     */
    var curPage = 1;
    var keyword = ""
    private var adapter: CommonAdapter<Goods>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        searchInfo = KvdbUtil.getObj(SearchResult.KeySearchResultStorage, SearchResult::class.java)
        keyword = searchInfo?.keyword ?: ""
        // A missing stored object or a null result list leaves the screen empty but usable.
        var searchResult = searchInfo?.result ?: emptyArray<Goods>()
        for (item in searchResult) {
            resultData.add(item)
        }
        initView()
    }

    private fun initView() {
        // Only load-more paging is offered; pull-to-refresh is turned off.
        findViewById<SmartRefreshLayout>(R.id.srf_search_results).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.srf_search_results).setOnLoadMoreListener { loadMore() }
        findViewById<RecyclerView>(R.id.rcv_goods_list).layoutManager = LinearLayoutManager(this)


        adapter = object : CommonAdapter<Goods>(this, R.layout.item_search_result, resultData) {
            override fun convert(holder: ViewHolder, t: Goods, position: Int) {
                holder.setText(R.id.tv_goods_name, t.goodsTitle)
                holder.setText(R.id.tv_list_time, t.listTime)
                holder.setText(R.id.tv_sale_price, StringUtil.withCurrency(t.salePrice))
                holder.setText(R.id.tv_goods_price, StringUtil.withCurrency(t.goodPrice))
                GlideApp.with(this@SearchResultActivity).load(t.goodsImages).error(R.drawable.ic_no_pic).into(holder.getView<ImageView>(R.id.iv_goods_image))
            }

        }

        adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                // position can index resultData directly because the adapter shows that list in
                // the same order.
                KvdbUtil.setObj(KeySelectFromSearchResultStorage, resultData[position])
                setResult(RESULT_OK)
                finish()
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }

        })

        findViewById<RecyclerView>(R.id.rcv_goods_list).adapter = adapter
    }

    private fun loadMore(){
        ThreadUtil.RunOnAsyncThread{
            // Runs off the main thread, where a blocking network call is allowed.
            val resp = YHApi.getInstance().searchGoods(keyword, curPage + 1)
            // On error curPage stays the same, so the next load-more asks for the same page again.
            if(!resp.errStr.isNullOrEmpty()){
                //loadMore失败则提示失败
                ToastUtil.ShowCenterToast__OnMainThread(this,resp.errStr,ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            }else{
                // If resp is not a GoodsSearchResp, nothing is appended and the page does not
                // advance.
                val searchResp = resp.resp as? Goods.GoodsSearchResp
                if(searchResp != null){
                    // The adapter's list changes on the main thread, in the same step that notifies it.
                    ThreadUtil.RunOnMainThread{
                        val searchResult = searchResp.resultList
                        searchResult?.apply {
                            this.forEach {
                                resultData.add(it)
                            }
                        }
                        // Example: curPage 2 and rtnPageCount 3 means page 3 was just loaded; 3 >=
                        // 3, so load-more is turned off.
                        if(curPage + 1 >= searchResp.rtnPageCount){
                            findViewById<SmartRefreshLayout>(R.id.srf_search_results).setEnableLoadMore(false)
                        }
                        curPage += 1
                        findViewById<RecyclerView>(R.id.rcv_goods_list).adapter.notifyDataSetChanged()
                    }

                }
            }
            // Runs after either branch, so the loading indicator also stops after an error.
            ThreadUtil.RunOnMainThread {
                findViewById<SmartRefreshLayout>(R.id.srf_search_results).finishLoadMore()
            }
        }
    }
}
