/*
 * Screen for selling rechargeable cards. A VIP phone field looks the buyer up through YHApi and,
 * on success, swaps the field for a fixed label with the buyer's name and phone. The buyer is kept
 * in the shared Common.user, so a buyer set earlier is shown as soon as the screen opens, and
 * closing the label clears it. moreCardList backs the RecyclerView of extra card numbers: row
 * edits write into it, and the add and delete buttons change it and then call
 * notifyDataSetChanged.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.data.Common
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.User
import cn.com.dratevik.bookcheckoutcounter.util.Observable.ObservableList
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil
import cn.com.dratevik.bookcheckoutcounter.view.FixedTextView
import cn.com.dratevik.bookcheckoutcounter.view.dialog.LoadingDialog
import cn.com.dratevik.bookcheckoutcounter.view.input.OneButtonInputArea
import cn.com.dratevik.bookcheckoutcounter.view.input.ScanInputArea

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_recharge_card_sale.*

class RechargeableCardSaleActivity : AppCompatActivity() {

    // The adapter holds this exact list instance, so change its contents in place; assigning a new
    // list would leave the adapter showing the old one.
    private var moreCardList = ArrayList<String>()

    private val observableList: ObservableList<String> = ObservableList(moreCardList)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_card_sale)

        // Runs after setContentView because the synthetic view references resolve against the
        // inflated layout.
        initView()
    }

    private fun initView () {

        //  输入VIP手机号
        input_user_phone.setHint(resources.getString(R.string.action_input_vip_number))
        input_user_phone.setInputListener(object : ScanInputArea.InputListener {
            override fun onConfirm(input: String) {
                //  登陆做为VIP
                loginUser(input)
            }
        })

        //  显示登陆的用户手机号
        if(Common.user != null){
            // Same label setup as the success path in loginUser, so reopening the screen with a
            // buyer already set needs no new lookup.
            input_user_phone.visibility = View.GONE
            fixed_tv_user.visibility = View.VISIBLE
            fixed_tv_user.text = String.format("%s : %s", Common.user?.userName, Common.user?.mobilePhone)

            fixed_tv_user.setOnCloseListener(object : FixedTextView.OnCloseListener{
                override fun onClose() {
                    input_user_phone.text = ""
                    input_user_phone.visibility = View.VISIBLE
                    fixed_tv_user.visibility = View.GONE
                    // Clears the shared buyer, not only this screen's label.
                    Common.user = null
                }
            })
        }

        //  RecyclerView
        rcv_more_card.layoutManager = LinearLayoutManager(this)
        rcv_more_card.adapter = object : CommonAdapter<String>(this, R.layout.item_card_input, moreCardList){
            override fun convert(holder: ViewHolder, t: String, position: Int) {
                val cardInputArea = holder.getView<OneButtonInputArea>(R.id.input_card)
                cardInputArea.setButtonText(resources.getString(R.string.action_delete))
                cardInputArea.setHint(resources.getString(R.string.action_input_card_number))
                cardInputArea.setText(t)
                // Typed numbers go back into the list, so a rebind shows them again. One watcher
                // per row, reading the row's current position.
                if (cardInputArea.tag == null) {
                    // The tag marks a row view that already has a watcher. Recycled views keep the
                    // tag, so without this check every rebind would stack another watcher on the
                    // same view.
                    cardInputArea.tag = holder
                    cardInputArea.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }

                        override fun afterTextChanged(s: Editable) {
                            // adapterPosition is negative while a row is detached or being
                            // removed, so the write is skipped there. On a rebind, setText above
                            // fires the existing watcher with t, which writes the same value back
                            // into the row's slot.
                            if (holder.adapterPosition >= 0) {
                                moreCardList[holder.adapterPosition] = s.toString()
                            }
                        }
                    })
                }
                cardInputArea.setInputListener(object : OneButtonInputArea.InputListener{
                    override fun onButtonClick(input: String) {
                        // Uses the position captured at bind time. This stays correct because
                        // notifyDataSetChanged rebinds every row. Example: with ["a","b","c"],
                        // deleting row 1 leaves ["a","c"], and the rebind gives row 1 a listener
                        // for "c".
                        moreCardList.removeAt(position)
                        notifyDataSetChanged()
                    }
                })
            }
        }

        //  输入主卡编号
        input_card_num.setHint(resources.getString(R.string.action_input_card_number))

        //  添加卡
        btn_add_card.setOnClickListener {
            // A new row starts empty; whatever is typed into it reaches the list through the row's
            // watcher.
            moreCardList.add("")
            rcv_more_card.adapter.notifyDataSetChanged()
        }

        //  结账
        btn_confirm.setOnClickListener {
        }
    }

    private fun loginUser(buyerPhone: String){
        // Both checks run before any dialog or network call; each shows a toast and stops.
        if(buyerPhone.isEmpty()){
            ToastUtil.ShowCenterToast__OnMainThread(this, resources.getString(R.string.text_empty_user_phone), ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            return
        }

        if(!StringUtil.validatePhone(buyerPhone)){
            ToastUtil.ShowCenterToast__OnMainThread(this, resources.getString(R.string.text_invalid_user_phone), ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            return
        }

        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()

        // The lookup runs off the main thread, so every view change in the success branch goes
        // through RunOnMainThread.
        ThreadUtil.RunOnAsyncThread({
            //  判断此用户是否存在
            val getUserInfoByUserIdentifierResp = YHApi.getInstance().getUserInfoByUserIdentifier(buyerPhone)
            // A null or empty errStr counts as success, and resp is then cast to User.
            if(getUserInfoByUserIdentifierResp.errStr.isNullOrEmpty()){
                Common.user = getUserInfoByUserIdentifierResp.resp as User
                ThreadUtil.RunOnMainThread({
                    input_user_phone.visibility = View.GONE
                    fixed_tv_user.visibility = View.VISIBLE
                    fixed_tv_user.text = String.format("%s : %s", Common.user?.userName, Common.user?.mobilePhone)

                    fixed_tv_user.setOnCloseListener(object : FixedTextView.OnCloseListener{
                        override fun onClose() {
                            input_user_phone.text = ""
                            input_user_phone.visibility = View.VISIBLE
                            fixed_tv_user.visibility = View.GONE
                            Common.user = null
                        }
                    })
                })
            } else {

                // On failure the server's error text is shown, and the phone field stays visible
                // so the number can be entered again.
                ToastUtil.ShowCenterToast__OnMainThread(this, getUserInfoByUserIdentifierResp.errStr, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            }

            // Reached on both branches, so the loading dialog shown before the call is dismissed
            // whether or not the lookup succeeds.
            LoadingDialog.staticDismiss()
        })
    }
}
