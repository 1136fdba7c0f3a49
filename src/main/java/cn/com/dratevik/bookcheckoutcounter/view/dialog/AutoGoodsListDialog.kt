/*
 * Shows a scrollable list of goods in which tapping a row toggles that goods' ID in a selection
 * list, shows or hides its check mark and reports the goods and its new state to the listener. The
 * Builder copies the goods list and the listener into a new dialog, and onCreate then wraps that
 * same list in the adapter, so the list has to be in place before the dialog is created. The "no
 * need" button tells the listener and closes the dialog.
 */
package cn.com.dratevik.bookcheckoutcounter.view.dialog

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class AutoGoodsListDialog constructor(activity: Activity) : BaseDialog(activity, R.layout.dialog_goods_list) {
    /**
     * Selection is kept only as goodsID strings, not as Goods objects, so two goods that share an
     * ID also share one selected state.
     */
    private lateinit var selectedGoodsID: ArrayList<String>

    private lateinit var listGoods: List<Goods>

    private var onClicklistener: OnClickListener? = null

    private var adapter: CommonAdapter<Goods>? = null


    init {
        listGoods = ArrayList()
        selectedGoodsID = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter holds the listGoods reference as it is at this moment, so assigning a new
        // list after onCreate does not change what is shown.
        adapter = object : CommonAdapter<Goods>(context, R.layout.item_goods_dialog, listGoods) {
            override fun convert(holder: ViewHolder, t: Goods, position: Int) {
                GlideApp.with(context)
                    .load(t.goodsImages)
                    .into(holder.getView<ImageView>(R.id.iv_goods_image))
                holder.setText(R.id.tv_goods_name, t.goodsTitle)
                holder.setText(R.id.tv_goods_price, StringUtil.withCurrency(t.salePrice))
                // Recycled rows are bound again on every scroll, so the check mark is worked out
                // from the ID list each time instead of being stored in the view.
                holder.setVisible(R.id.iv_selected, selectedGoodsID.contains(t.goodsID))
            }
        }
        adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // This is a toggle: if the set holds "A" and row "A" is tapped, "A" is removed,
                // its mark is hidden and the listener gets false; a second tap adds it back and
                // sends true.
                if (selectedGoodsID.contains(listGoods[position].goodsID)) {
                    selectedGoodsID.remove(listGoods[position].goodsID)
                    view.findViewById<View>(R.id.iv_selected).visibility = View.GONE
                    onClicklistener?.onItemClick(listGoods[position], false)
                } else {
                    selectedGoodsID.add(listGoods[position].goodsID)
                    view.findViewById<View>(R.id.iv_selected).visibility = View.VISIBLE
                    onClicklistener?.onItemClick(listGoods[position], true)
                }

                // The tapped view is updated at once above; this full refresh then rebinds every
                // row from selectedGoodsID so that recycled views stay in step.
                adapter?.notifyDataSetChanged()
            }

            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        findViewById<RecyclerView>(R.id.rcv_goods_list).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rcv_goods_list).adapter = adapter

        findViewById<TextView>(R.id.btn_no_need).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClicklistener?.onNeedClick()
                dismiss()
            }
        })
    }


    interface OnClickListener {
        fun onItemClick(g: Goods, selected: Boolean)
        fun onNeedClick()
    }

    class Builder(private val activity: Activity) {
        private var listGoods: List<Goods>? = null
        private var onClicklistener: OnClickListener? = null

        fun setGoods(list: List<Goods>): Builder {
            listGoods = list
            return this
        }

        fun setOnItemClickListener(listener: OnClickListener): Builder {
            onClicklistener = listener
            return this
        }

        /**
         * If setGoods was never called, the dialog keeps the empty list from its init block and
         * shows no rows.
         */
        fun create(): AutoGoodsListDialog {
            val dialog = AutoGoodsListDialog(activity)
            if (listGoods != null) {
                dialog.listGoods = this.listGoods as List<Goods>
            }
            dialog.onClicklistener = onClicklistener
            return dialog
        }
    }
}
