/*
 * Runs the checkout counter screen: the cashier identifies a member by phone number and adds goods
 * by keyword or scan, and the screen keeps a cart made of a list of distinct goods plus a quantity
 * per goods ID. Cart changes go through observableGoods and observableContractGoods, whose
 * observers refresh the variety and book counters, and the quantity observer calls updateContract
 * to have the server price the cart. updateContract stores the priced totals in the activity's
 * fields, check gates checkout and may first offer the station's auto-added goods, and createTrade
 * submits the cart with those stored totals and opens the order confirmation screen with the
 * returned trade ID. Visitor credentials and station config are loaded into Common at creation,
 * and the chosen member is kept in Common.user.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.GlideApp
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.data.Common
import cn.com.dratevik.bookcheckoutcounter.data.LoginState
import cn.com.dratevik.bookcheckoutcounter.data.SearchResult
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.StationConfig
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.User
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.Visitor
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Contract
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Trade
import cn.com.dratevik.bookcheckoutcounter.util.KvdbUtil
import cn.com.dratevik.bookcheckoutcounter.util.Observable.ObservableMap
import cn.com.dratevik.bookcheckoutcounter.util.Observable.ObservableList
import cn.com.dratevik.bookcheckoutcounter.util.PageJumpUtil
import cn.com.dratevik.bookcheckoutcounter.util.StringUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil
import cn.com.dratevik.bookcheckoutcounter.view.CountChangeButton
import cn.com.dratevik.bookcheckoutcounter.view.FixedTextView
import cn.com.dratevik.bookcheckoutcounter.view.dialog.AutoGoodsListDialog
import cn.com.dratevik.bookcheckoutcounter.view.dialog.LoadingDialog
import cn.com.dratevik.bookcheckoutcounter.view.input.ScanInputArea
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.Observable
import java.util.Observer

/**
 * Also acts as the drawer's navigation listener, so drawer item taps arrive in
 * onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes that onActivityResult uses to tell apart the two scanner results and the
     * search-result picker.
     */
    companion object {
        private const val RequestVipNumber = 1150
        private const val RequestBookKey   = 1151
        private const val ChooseFromSearchResult = 1152
    }

    /**
     * Contract fee from the last successful pricing reply; it is shown as a deduction and sent as
     * contractFee by createTrade.
     */
    private var reductionMoney = 0.0
    /**
     * Server's sum price from the last pricing reply, sent unchanged by createTrade.
     */
    private var sumPrice = 0.0
    /**
     * Sum of bonus times quantity over the priced goods; check refuses checkout when it is above
     * zero and no member is set.
     */
    private var totalBonus = 0
    /**
     * Amount payable after the contract fee, recomputed on every successful pricing reply.
     */
    private var totalMoney = 0.0
    /**
     * Replaced in onCreate by the stored login state before anything reads its accessInfo.
     */
    private var loginState = LoginState()

    /**
     * Distinct goods in the cart, in the order added; the adapter and the observers read this list
     * while changes go through observableGoods.
     */
    private var listGoods: ArrayList<Goods> = ArrayList()
    private var observableGoods = ObservableList<Goods>(listGoods)

    /**
     * Quantity per goods ID. An entry can stay at 0 after a row is removed through the count
     * button, so callers treat null and 0 alike as absent from the list.
     */
    private var contractMap: HashMap<String, Int> = HashMap()
    private var observableContractGoods = ObservableMap<String, Int>(contractMap)

    /**
     * Loads the login state first because initView reads the station name from it, and starts the
     * background load of visitor and config data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        loginState = KvdbUtil.getObj(LoginState.keyLoginStateStorage, LoginState::class.java)
        initInfo()
        initView()
    }

    /**
     * Wires the toolbar and drawer, both scan inputs, the two cart observers, the cart list
     * adapter and the checkout button; each input only starts its own request.
     */
    fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawer: DrawerLayout =
            findViewById(R.id.drawer_layout)
        // The toggle draws the drawer icon in the toolbar; syncState aligns the icon with the
        // drawer's current open state.
        val toggle = ActionBarDrawerToggle(
            this, drawer, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()

        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        findViewById<TextView>(R.id.tv_login_title).text = loginState.accessInfo.stationName
        findViewById<ScanInputArea>(R.id.input_user_phone).setHint(getString(R.string.action_input_vip_number))
        // The request code comes back in onActivityResult, which writes the scanned value into
        // this same input.
        findViewById<ScanInputArea>(R.id.input_user_phone).setScanRequestCode(RequestVipNumber)
        findViewById<ScanInputArea>(R.id.input_user_phone).setInputListener(object : ScanInputArea.InputListener {
            override fun onConfirm(it: String) {
                loginUser(it)
            }
        })
        findViewById<ScanInputArea>(R.id.input_card_num).setHint(getString(R.string.action_input_book_key))
        findViewById<ScanInputArea>(R.id.input_card_num).setScanRequestCode(RequestBookKey)
        findViewById<ScanInputArea>(R.id.input_card_num).setInputListener(object : ScanInputArea.InputListener {
            override fun onConfirm(it: String) {
                searchGoods(it)
            }
        })
        // Shows the variety count and shows the add-goods tip only while the list is empty.
        observableGoods.addObserver(object : Observer {
            override fun update(o: Observable, arg: Any?) {
                findViewById<TextView>(R.id.tv_num_varieties).text = listGoods.size.toString()
                if(listGoods.size == 0) {
                    findViewById<LinearLayout>(R.id.ll_tip_add).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_tip_add).visibility = View.GONE
                }
            }
        })
        // Sums all quantities, so {A:2, B:3} shows 5, then reprices; updateContract later compares
        // this text with "0" to tell an empty cart from other errors.
        observableContractGoods.addObserver(object : Observer {
            override fun update(o: Observable, arg: Any?) {
                var count = 0
                contractMap.forEach { _, v ->
                    count += v
                }
                findViewById<TextView>(R.id.tv_num_books).text = count.toString()
                updateContract()
            }
        })
        val view = findViewById<RecyclerView>(R.id.rcv_goods_list)
        view.setLayoutManager(LinearLayoutManager(this))
        // Rows bind to listGoods; each row's quantity comes from contractMap and its buttons edit
        // both collections.
        view.setAdapter(object : CommonAdapter<Goods>(this, R.layout.item_goods_main_list, listGoods) {
            protected override fun convert(
                holder: ViewHolder,
                t: Goods,
                position: Int
            ) {
                holder.setText(R.id.tv_goods_name, t.goodsTitle)
                // Bonus goods show the cash part as the sale price and the points beside it. Other
                // goods hide the points field, and a recycled row shows it again.
                if(t.payMode == "PM_BONUS") {
                    holder.setText(R.id.tv_sale_price, StringUtil.withCurrency(t.bonusExtra))
                    holder.setText(R.id.tv_bonus_price, t.bonusPrice.toString())
                    holder.setVisible(R.id.tv_bonus_price, true)
                } else {
                    holder.setText(R.id.tv_sale_price, StringUtil.withCurrency(t.salePrice))
                    holder.setVisible(R.id.tv_bonus_price, false)
                }

                holder.setText(R.id.tv_goods_price, StringUtil.withCurrency(t.goodPrice))
                // Loads the goods image, falling back to the no-picture drawable when loading
                // fails.
                GlideApp.with(this@MainActivity)
                    .load(t.goodsImages)
                    .error(R.drawable.ic_no_pic)
                    .into(holder.getView<ImageView>(R.id.iv_goods_image))

                // Puts the stored quantity for this goods on the row's count button.
                val ccb = holder.getView<CountChangeButton>(R.id.ccb_count_button)
                var count = contractMap[t.goodsID]
                if(count != null) {
                    ccb.setCount(count)
                }
                // Storing the new count fires the quantity observer and so reprices; on a minus to
                // 0 the row is removed but the map keeps the 0 entry.
                ccb.setOnCountChangeListener(object : CountChangeButton.OnCountChangeListener {
                    override fun onCountChange(count: Int, changeType: Int) {
                        observableContractGoods.put(t.goodsID, count)
                        if(changeType == CountChangeButton.MinusChange && count == 0) {
                            observableGoods.removeAt(position)
                        }
                        notifyDataSetChanged()
                    }
                })

                // Delete drops the quantity entry and the row, so both counters and the totals
                // refresh through the observers.
                holder.setOnClickListener(R.id.btn_delete, object : View.OnClickListener {
                    override fun onClick(it: View) {
                        observableContractGoods.remove(t.goodsID)
                        observableGoods.removeAt(position)
                        notifyDataSetChanged()
                    }
                })
            }
        })

        findViewById<TextView>(R.id.btn_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                check()
            }
        })
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is shut.
     */
    override fun onBackPressed() {
        val drawer: DrawerLayout =
            findViewById(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Opens the chosen screen or, for clear, empties both cart collections so the observers reset
     * the counters and reprice; every branch closes the drawer and returns true to mark the item
     * handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_event_course_ticket -> {
                PageJumpUtil.JumpToByClass(this, EventCourseActivity::class.java)
            }
            R.id.nv_recharge_card_sell -> {
                PageJumpUtil.JumpToByClass(this, RechargeableCardSaleActivity::class.java)
            }
            R.id.nav_my_sell_list -> {
                PageJumpUtil.JumpToByClass(this, MyTradeListActivity::class.java)
            }
            R.id.nav_unpaid_order_list -> {
                PageJumpUtil.JumpToByClass(this, UnpaidOrderListActivity::class.java)

            }
            R.id.nav_clear -> {
                observableGoods.clear()
                observableContractGoods.clear()
            }
        }

        val drawer: DrawerLayout =
            findViewById(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /// START 数据加载和交互
    override fun onActivityResult(requestCode: Int, resultCode: Int, `data`: Intent?) {

        // Scanner results fill an input without confirming it; a picked search result goes
        // straight into the cart.
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            RequestVipNumber -> {
                if(data != null) {
                    // The scanner returns a list of maps; each map's "VALUE" is written into the
                    // input in turn, so with several entries the last one shows.
                    var result = data.extras.getSerializable("data") as ArrayList<HashMap<String, String>>
                    for (hashMap in result) {
                        findViewById<ScanInputArea>(R.id.input_user_phone).text = hashMap["VALUE"]
                    }
                }
            }
            RequestBookKey -> {
                if(data != null) {
                    var result = data.extras.getSerializable("data") as ArrayList<HashMap<String, String>>
                    for (hashMap in result) {
                        findViewById<ScanInputArea>(R.id.input_card_num).text = hashMap["VALUE"]
                    }
                }
            }
            // Only RESULT_OK is handled; SearchResultActivity leaves the chosen goods in KvdbUtil
            // under its key.
            ChooseFromSearchResult -> {
                if(resultCode == RESULT_OK) {
                    val selected: Goods? = KvdbUtil.getObj(SearchResultActivity.KeySelectFromSearchResultStorage, Goods::class.java)
                    if(selected != null) {
                        val count: Int? = contractMap.get(selected.goodsID)
                        // Null or 0 means the goods has no row, so it is appended with quantity 1;
                        // otherwise only the quantity goes up, e.g. 2 becomes 3.
                        if(count == null || count == 0) {
                            observableGoods.add(selected)
                            observableContractGoods.put(selected.goodsID, 1)
                        } else {
                            observableContractGoods.put(selected.goodsID, count+1)
                        }
                        findViewById<RecyclerView>(R.id.rcv_goods_list).adapter.notifyDataSetChanged()
                        updateContract()
                    }
                }
            }
        }
    }

    // 搜索商品
    private fun searchGoods(keyword: String) {
        // An empty keyword only shows a prompt and sends no request.
        if(keyword.isEmpty()) {
            ToastUtil.ShowCenterToast__OnMainThread(
                this,
                resources.getString(R.string.text_input_goods_key),
                ToastUtil.TOAST_LENGTH_CUSTOM_LONG
            )
            return
        }
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()
        // The request runs off the main thread; cart and view changes are posted back with
        // RunOnMainThread.
        ThreadUtil.RunOnAsyncThread {
            val resp = YHApi.getInstance().searchGoods(keyword)
            if(!resp.errStr.isNullOrEmpty()) {
                ToastUtil.ShowCenterToast__OnMainThread(
                    this,
                    resp.errStr,
                    ToastUtil.TOAST_LENGTH_CUSTOM_LONG
                )
            } else {
                val goodsResp = resp.resp as? Goods.GoodsSearchResp
                if(goodsResp != null) {
                    ThreadUtil.RunOnMainThread {
                        // A single match is added directly; count 0 appends a new row, and both
                        // null and 0 give quantity 1 (0+1).
                        if(goodsResp.resultList.size == 1) {
                            val count: Int? = contractMap[goodsResp.resultList[0].goodsID]
                            if(count == null || count == 0) {
                                observableGoods.add(goodsResp.resultList[0])
                            }
                            if(count == null) {
                                observableContractGoods.put(goodsResp.resultList[0].goodsID, 1)
                            } else {
                                observableContractGoods.put(goodsResp.resultList[0].goodsID, count+1)
                            }
                            findViewById<RecyclerView>(R.id.rcv_goods_list).adapter.notifyDataSetChanged()
                            updateContract()
                        } else if(goodsResp.resultList.size > 1) {
                            // Several matches are stored with the keyword under
                            // KeySearchResultStorage for SearchResultActivity; the choice returns
                            // as ChooseFromSearchResult.
                            val intent = Intent(this, SearchResultActivity::class.java)
                            var result = SearchResult()
                            result.keyword = keyword
                            result.result = goodsResp.resultList
                            KvdbUtil.setObj(SearchResult.KeySearchResultStorage, result)
                            startActivityForResult(intent, ChooseFromSearchResult)
                        } else {
                            ToastUtil.ShowCenterToast__OnMainThread(
                                this,
                                resources.getString(R.string.text_goods_not_found),
                                ToastUtil.TOAST_LENGTH_CUSTOM_LONG
                            )
                        }
                    }
                }
            }
            // Called from the worker after either the error toast or the posted result handling.
            LoadingDialog.staticDismiss()
        }
    }

    // 根据订单更新合同
    internal fun updateContract() {
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()
        // The worker reads copies, since the cart can change on the main thread meanwhile.
        val goodsCopy = ArrayList(listGoods)
        val countsCopy = HashMap(contractMap)
        ThreadUtil.RunOnAsyncThread {
            var tradeGoodslist : ArrayList<Trade.Goods> = ArrayList()
            // Goods without a quantity entry are skipped; bonus goods are priced by their cash
            // part bonusExtra, other goods by salePrice.
            for (g in goodsCopy) {
                val count = countsCopy[g.goodsID]
                if(count != null) {
                    var tg = Trade.Goods()
                    tg.goodsNumber = count.toString()
                    tg.goodsID = g.goodsID
                    tg.goodsName = g.goodsTitle
                    tg.payMode = g.payMode
                    if(g.payMode == "PM_BONUS") {
                        tg.price = g.bonusExtra.toString()
                    } else {
                        tg.price = g.salePrice
                    }
                    tg.bonus = g.bonusPrice
                    tradeGoodslist.add(tg)
                }
            }
            var param = Contract.ContractTradeReqParam()
            param.stationID = loginState.accessInfo.stationID
            // One ContractGoods per kept goods, filled field by field from tradeGoodslist in the
            // loop below.
            param.tradeGoods = Array(tradeGoodslist.size) { Contract.ContractGoods() }
            var uid: String = ""
            var token: String = ""
            // Visitor credentials are used by default; a member, when set, replaces the uid on the
            // request and switches the call to the station login's uid and token.
            if(!Common.visitor.uid.isNullOrEmpty()) {
                uid = Common.visitor.uid!!
                token = Common.visitor.accessToken!!
                param.uid = uid
            }
            var user = Common.user
            if(user != null) {
                param.buyerPhone = user.mobilePhone
                param.uid = user.uid
                uid = loginState.accessInfo.uid
                token = loginState.accessInfo.accessToken
            }
            for(i in 0 until tradeGoodslist.size) {
                param.tradeGoods[i].goodsNumber = tradeGoodslist[i].goodsNumber.toString()
                param.tradeGoods[i].goodsID = tradeGoodslist[i].goodsID
                param.tradeGoods[i].goodsName = tradeGoodslist[i].goodsName
                param.tradeGoods[i].payMode = tradeGoodslist[i].payMode
                param.tradeGoods[i].price = tradeGoodslist[i].price.toString()
                param.tradeGoods[i].bonus = tradeGoodslist[i].bonus
            }
            val resp = YHApi.getInstance().getTradeContract(uid, token, param)
            if(!resp.errStr.isNullOrEmpty()) {
                // For that one server message, an empty cart (counter showing "0") zeroes the
                // totals views instead of showing a toast; any other error text is shown as a
                // toast.
                if(resp.errStr == "缺少订单明细！") {
                    if(findViewById<TextView>(R.id.tv_num_books).text == "0") {
                        ThreadUtil.RunOnMainThread {
                            findViewById<TextView>(R.id.tv_total_money).text = "¥0.0"
                            findViewById<TextView>(R.id.tv_reduction).text = "¥0.0"
                            findViewById<TextView>(R.id.tv_total_bonus).text = "0"
                        }

                    } else {
                        ToastUtil.ShowCenterToast__OnMainThread(
                            this,
                            resp.errStr,
                            ToastUtil.TOAST_LENGTH_CUSTOM_LONG
                        )
                    }
                } else {
                    ToastUtil.ShowCenterToast__OnMainThread(
                        this,
                        resp.errStr,
                        ToastUtil.TOAST_LENGTH_CUSTOM_LONG
                    )
                }
            } else {
                // totalMoney is the server's total minus the contract fee, so 100.0 with a 15.0
                // fee gives 85.0. All four totals are zeroed first, so when the response has no
                // trade they stay at zero instead of keeping the previous cart's values. They
                // change on the main thread only, so two replies never mix them.
                var contract = resp.resp as Contract.ContractResp
                ThreadUtil.RunOnMainThread {
                    sumPrice = 0.0
                    totalMoney = 0.0
                    reductionMoney = 0.0
                    totalBonus = 0
                    val trade = contract.trade
                    if(trade != null) {
                        sumPrice = trade.sumPrice
                        reductionMoney = trade.contractFee
                        totalMoney = trade.totalMoney - reductionMoney
                    }

                    // Points are counted from the reply's goods times the local quantity, e.g.
                    // bonus 50 with quantity 2 adds 100.
                    for(g in contract.tradeGoodsList) {
                        val count = contractMap[g.goodsID]
                        if(count != null) {
                            totalBonus += g.bonus*count
                        }
                    }
                    findViewById<TextView>(R.id.tv_total_money).text = StringUtil.withCurrency(totalMoney)
                    // A zero fee shows as plain currency; any other fee shows with a minus sign,
                    // e.g. 15.0 gives "-¥15.00".
                    if(reductionMoney == 0.0) {
                        findViewById<TextView>(R.id.tv_reduction).text = StringUtil.withCurrency(reductionMoney)
                    } else {
                        findViewById<TextView>(R.id.tv_reduction).text = String.format("-¥%.2f", reductionMoney)
                    }
                    findViewById<TextView>(R.id.tv_total_bonus).text = totalBonus.toString()
                }
            }
            LoadingDialog.staticDismiss()
        }
    }

    // 验证用户手机号（登录）
    private fun loginUser(buyerPhone: String) {
        if(buyerPhone.isEmpty()) {
            ToastUtil.ShowCenterToast__OnMainThread(
                this,
                resources.getString(R.string.text_empty_user_phone),
                ToastUtil.TOAST_LENGTH_CUSTOM_LONG
            )
            return
        }

        if(!StringUtil.validatePhone(buyerPhone)) {
            ToastUtil.ShowCenterToast__OnMainThread(
                this,
                resources.getString(R.string.text_invalid_user_phone),
                ToastUtil.TOAST_LENGTH_CUSTOM_LONG
            )
            return
        }
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()
        ThreadUtil.RunOnAsyncThread {
            val resp = YHApi.getInstance().getUserInfoByUserIdentifier(buyerPhone)
            if(!resp.errStr.isNullOrEmpty()) {
                ToastUtil.ShowCenterToast__OnMainThread(
                    this,
                    resp.errStr,
                    ToastUtil.TOAST_LENGTH_CUSTOM_LONG
                )
            } else {
                // The member is set in Common on the worker; login does not reprice by itself, so
                // the member's details reach the next updateContract.
                Common.user = resp.resp as User

                // Swaps the phone input for a fixed tag showing name and phone; closing the tag
                // clears the input and Common.user and shows the input again.
                ThreadUtil.RunOnMainThread {
                    findViewById<ScanInputArea>(R.id.input_user_phone).visibility = View.GONE
                    findViewById<FixedTextView>(R.id.fixed_tv_user).visibility = View.VISIBLE
                    findViewById<FixedTextView>(R.id.fixed_tv_user).text = String.format(
                        "%s : %s",
                        Common.user?.userName,
                        Common.user?.mobilePhone
                    )

                    findViewById<FixedTextView>(R.id.fixed_tv_user).setOnCloseListener(object : FixedTextView.OnCloseListener {
                        override fun onClose() {
                            findViewById<ScanInputArea>(R.id.input_user_phone).text = ""
                            findViewById<ScanInputArea>(R.id.input_user_phone).visibility = View.VISIBLE
                            findViewById<FixedTextView>(R.id.fixed_tv_user).visibility = View.GONE
                            Common.user = null
                        }
                    })
                }
            }
            LoadingDialog.staticDismiss()
        }
    }


    // 重新加载数据（用户、配置数据）
    private fun initInfo() {
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()
        ThreadUtil.RunOnAsyncThread {
            // A failed call leaves the previous Common values in place and shows the server's
            // message.
            var resp = YHApi.getInstance().retailUserUID
            if(resp.errStr.isNullOrEmpty()) {
                Common.visitor = resp.resp as Visitor
            } else {
                ToastUtil.ShowCenterToast__OnMainThread(this, resp.errStr!!, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            }
            resp = YHApi.getInstance().queryStationPublicConfig
            if(resp.errStr.isNullOrEmpty()) {
                // check does nothing while Common.stationConfig is null, so checkout is
                // unavailable until this call succeeds.
                Common.stationConfig = resp.resp as StationConfig
            } else {
                ToastUtil.ShowCenterToast__OnMainThread(this, resp.errStr!!, ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            }

            LoadingDialog.staticDismiss()
        }
    }

    /**
     * Checks in order: a non-empty cart, a member when points are due, then the station config
     * before the trade is created.
     */
    private fun check() {
        if(listGoods.size <= 0) {
            ToastUtil.ShowCenterToast__OnMainThread(
                this,
                resources.getString(R.string.text_empty_contract),
                ToastUtil.TOAST_LENGTH_CUSTOM_LONG
            )
            return
        }
        // 没有登录判断
        if(totalBonus > 0 && Common.user == null) {
            ToastUtil.ShowCenterToast__OnMainThread(
                this,
                resources.getString(R.string.text_bonus_goods_need_user),
                ToastUtil.TOAST_LENGTH_CUSTOM_LONG
            )
            return
        }
        var stationConfig = Common.stationConfig
        if(stationConfig != null) {
            // With auto goods configured, the dialog is shown and the trade is created only from
            // its onNeedClick; otherwise the trade is created at once.
            if(stationConfig.autoGoodsList.isNotEmpty()) {
                var goods = stationConfig.autoGoodsList.toList()
                AutoGoodsListDialog.Builder(this)
                    .setGoods(goods)
                    .setOnItemClickListener(object : AutoGoodsListDialog.OnClickListener{
                        override fun onNeedClick() {
                            createTrade()
                        }

                        // Each tap adds or removes one unit of that goods and then refreshes the
                        // list and reprices.
                        override fun onItemClick(g: Goods, selected: Boolean) {
                            val goodsCount = contractMap.getOrDefault(g.goodsID, 0)
                            var i = 0
                            if(selected) {
                                // A goods at 0 gets a new row before its quantity becomes 1.
                                if(goodsCount == 0) observableGoods.add(g)
                                observableContractGoods.put(g.goodsID, goodsCount+1)
                            }else{
                                // Above 1 the quantity drops by one; at exactly 1 the key is
                                // removed and the row with the same goods ID is found by linear
                                // search and removed.
                                if(goodsCount>1) observableContractGoods.put(g.goodsID, goodsCount-1)
                                else if(goodsCount == 1) {
                                    observableContractGoods.remove(g.goodsID)
                                    while(i < listGoods.size && listGoods[i].goodsID != g.goodsID) i++
                                    observableGoods.removeAt(i)
                                }
                            }
                            findViewById<RecyclerView>(R.id.rcv_goods_list).adapter.notifyDataSetChanged()
                            updateContract()
                        }
                    })
                    .create().show()
                // 显示自动搭配商品
            }else{
                createTrade()
            }
        }
    }

    /**
     * Submits the cart as a mobile POS trade, using the totals from the last pricing reply rather
     * than computing new ones.
     */
    private fun createTrade() {
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()
        ThreadUtil.RunOnAsyncThread {
            val param: Contract.CreateContractReqParam = Contract.CreateContractReqParam()
            param.stationID = loginState.accessInfo.stationID
            param.platformID = "YOUR_PLATFORM_ID"
            // Money values go through StringUtil.fixed2 and the points total is sent as payBonus;
            // buyer fields come from Common's member or visitor getters.
            param.totalMoney = StringUtil.fixed2(totalMoney)
            param.sumPrice = StringUtil.fixed2(sumPrice)
            param.tradeSource = "TS_MOBILE_POS"
            param.tradeType = "Fixed"
            param.provinceID = ""
            param.cityID = ""
            param.districtID = ""
            param.buyerName = Common.getUserName()
            param.buyerAddress = ""
            param.buyerPhone = Common.getUserPhone()
            param.userID = Common.getUserPhone()
            param.uid = Common.getUserUID()
            param.postageTempletID = "PTT_FREE"
            param.freight = 0
            param.remark = "无"
            param.payBonus = totalBonus
            param.shopCartType = "SCT_BUY"
            param.contractFee = StringUtil.fixed2(reductionMoney)
            // One ContractGoods per row, with the quantity read from contractMap and the same
            // bonusExtra or salePrice rule as updateContract.
            param.tradeGoods = Array(listGoods.size) { Contract.ContractGoods() }
            for (i in 0 until listGoods.size) {
                param.tradeGoods[i].goodsNumber = contractMap[listGoods[i].goodsID].toString()
                param.tradeGoods[i].goodsID = listGoods[i].goodsID
                param.tradeGoods[i].goodsName= listGoods[i].goodsTitle
                param.tradeGoods[i].payMode = listGoods[i].payMode
                if(listGoods[i].payMode == "PM_BONUS") {
                    param.tradeGoods[i].price = listGoods[i].bonusExtra.toString()
                } else {
                    param.tradeGoods[i].price = listGoods[i].salePrice.toString()
                }
                param.tradeGoods[i].bonus= listGoods[i].bonusPrice
            }
            val resp = YHApi.getInstance().createMobilePosTrade(Common.getUserUID(), param)
            // The reply is handled on the main thread: an error is shown as a toast, otherwise the
            // reply is the trade ID passed to OrderConfirmActivity as "tradeID".
            ThreadUtil.RunOnMainThread {
                if(!resp.errStr.isNullOrEmpty()) {
                    ToastUtil.ShowCenterToast__OnMainThread(
                        this,
                        resp.errStr,
                        ToastUtil.TOAST_LENGTH_CUSTOM_LONG
                    )
                } else {
                    var tradeId: String = resp.resp as String
                    var intent = Intent(this, OrderConfirmActivity::class.java)
                    intent.putExtra("tradeID", tradeId)
                    startActivity(intent)
                }
                LoadingDialog.staticDismiss()
            }
        }
    }

    /// END 数据加载和交互


}
