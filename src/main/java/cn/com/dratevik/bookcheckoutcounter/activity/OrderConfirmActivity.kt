/*
 * Shows the goods of one trade. The trade id comes in the "tradeID" extra, a worker thread asks
 * YHApi for that trade's goods, and the rows are filled on the main thread. goodsList is the one
 * list the adapter reads, so it grows only on the main thread, followed by notifyDataSetChanged.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Trade
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Shows the trade just created, read from the "tradeID" extra, with its goods.
 */
class OrderConfirmActivity : AppCompatActivity() {
    private val goodsList = ArrayList<Trade.Goods>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirm)
        // A missing extra becomes an empty id, which is still shown and still sent to the server.
        val tradeID = intent.getStringExtra("tradeID") ?: ""
        findViewById<TextView>(R.id.tv_trade_id).text = tradeID
        val rcvGoodsList = findViewById<RecyclerView>(R.id.rcv_goods_list)
        rcvGoodsList.layoutManager = LinearLayoutManager(this)
        rcvGoodsList.adapter = object : CommonAdapter<Trade.Goods>(this, R.layout.item_goods_list, goodsList) {
            override fun convert(holder: ViewHolder, g: Trade.Goods, position: Int) {
                GlideApp.with(this@OrderConfirmActivity).load(g.imageUrl)
                    .error(R.drawable.ic_no_pic)
                    .into(holder.getView<ImageView>(R.id.iv_goods_image))
                holder.setText(R.id.tv_goods_name, g.goodsName)
                // The count gets the piece suffix, e.g. 1 gives "1件".
                holder.setText(R.id.tv_goods_number, String.format("%d件", g.goodsNumber))
                holder.setText(R.id.tv_goods_price, "¥" + g.oldPrice)
            }
        }
        ThreadUtil.RunOnAsyncThread {
            val resp = YHApi.getInstance().getUserTradeGoodsList(tradeID)
            if (!resp.errStr.isNullOrEmpty()) {
                // On failure the list stays empty and only the message is shown.
                ToastUtil.ShowCenterToast__OnMainThread(this, resp.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            } else {
                ThreadUtil.RunOnMainThread {
                    // The adapter was built over this same list, so adding to it and then
                    // notifying is what makes the rows appear; doing it on the main thread keeps
                    // the list from changing during a layout.
                    goodsList.addAll(resp.respArray as Array<Trade.Goods>)
                    rcvGoodsList.adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
