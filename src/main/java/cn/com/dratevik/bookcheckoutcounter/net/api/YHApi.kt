/*
 * Client for the shop server: each public member names one remote method and the type its answer
 * decodes to, and hands both to call. call builds the Request envelope with the caller's or the
 * stored login's UID and token, posts it and decodes the Resp. It folds every outcome, whether an
 * HTTP error, a server error code or an exception, into an ApiResp whose errStr tells failure from
 * success, so nothing is thrown to callers.
 */
package cn.com.dratevik.bookcheckoutcounter.net.api

import cn.com.dratevik.bookcheckoutcounter.data.LoginState
import cn.com.dratevik.bookcheckoutcounter.net.config.Constant
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.AccountVerify
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.StationConfig
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.User
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.Visitor
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Activity
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Contract
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Trade
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.TradeSummary
import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp
import cn.com.dratevik.bookcheckoutcounter.net.data.common.Request
import cn.com.dratevik.bookcheckoutcounter.net.data.common.Resp
import cn.com.dratevik.bookcheckoutcounter.util.KvdbUtil
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/**
 * The shop server's API. Every method is synchronous: it posts the Request envelope as JSON to
 * Constant.SERVER_URL plus the method's name and waits for the Resp, so call it off the main thread.
 */
class YHApi private constructor() {

    /**
     * errStr is null on success, else the server's or the network's message.
     */
    class ApiResp(val errStr: String?, val resp: Any? = null, val respArray: Array<IResp>? = null)

    companion object {
        @JvmField
        val instance = YHApi()

        /**
         * Same object as instance; both give the one YHApi.
         */
        fun getInstance(): YHApi = instance

        /**
         * The server's JSON names are the fields' names with a capital first letter.
         */
        @JvmField
        val gson: Gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create()
    }

    fun verifyEmployee(account: String, password: String): ApiResp =
        call("verifyEmployee", mapOf("Account" to account, "Password" to password), AccountVerify.AccessInfo::class.java)

    fun searchGoods(keyword: String, page: Int = 1): ApiResp =
        call("searchGoods", mapOf("Keyword" to keyword, "PageIndex" to page), Goods.GoodsSearchResp::class.java)

    fun getTradeContract(uid: String, token: String, param: Contract.ContractTradeReqParam): ApiResp =
        call("getTradeContract", param, Contract.ContractResp::class.java, uid, token)

    fun getUserInfoByUserIdentifier(phone: String): ApiResp =
        call("getUserInfoByUserIdentifier", mapOf("UserIdentifier" to phone), User::class.java)

    /**
     * Though a property, every read posts a new request and waits for it.
     */
    val retailUserUID: ApiResp
        get() = call("retailUserUID", null, Visitor::class.java)

    val queryStationPublicConfig: ApiResp
        get() = call("queryStationPublicConfig", null, StationConfig::class.java)

    /**
     * Answers the new trade's id.
     */
    fun createMobilePosTrade(uid: String, param: Contract.CreateContractReqParam): ApiResp =
        call("createMobilePosTrade", param, String::class.java, buyerUID = uid)

    fun getMySaleTradeList(start: String, end: String, page: Int): ApiResp =
        call("getMySaleTradeList", mapOf("StartDate" to start, "EndDate" to end, "PageIndex" to page), Trade.TradeList::class.java)

    fun getMySaleTradeSummary(start: String, end: String): ApiResp =
        call("getMySaleTradeSummary", mapOf("StartDate" to start, "EndDate" to end), TradeSummary::class.java)

    fun getUserTradeGoodsList(tradeID: String): ApiResp =
        call("getUserTradeGoodsList", mapOf("TradeID" to tradeID), Array<Trade.Goods>::class.java)

    fun getUnpaidTradeList(page: Int): ApiResp =
        call("getUnpaidTradeList", mapOf("PageIndex" to page), Trade.TradeList::class.java)

    /**
     * type is AT_EVENT or AT_COURSE.
     */
    fun getActivityList(type: String, page: Int): ApiResp =
        call("getActivityList", mapOf("ActivityType" to type, "PageIndex" to page), Activity.ActivityResp::class.java)

    /**
     * Without uid and token, the stored login's are sent.
     */
    private fun call(method: String, param: Any?, type: Type, uid: String? = null, token: String? = null,
                     buyerUID: String? = null): ApiResp {
        try {
            val request = Request()
            // Null when no login has been stored, so both fields below fall back to empty strings.
            val accessInfo = KvdbUtil.getObj(LoginState.keyLoginStateStorage, LoginState::class.java)?.accessInfo
            request.UID = uid ?: accessInfo?.uid ?: ""
            request.UserAccessToken = token ?: accessInfo?.accessToken ?: ""
            request.BuyerUID = buyerUID
            // The parameters travel as a JSON string inside the JSON envelope. Map keys keep their
            // given case, e.g. searchGoods("红楼梦") sends {"Keyword":"红楼梦","PageIndex":1}, while
            // object params have their fields renamed by the upper camel policy; no param sends an
            // empty string.
            request.ParamObject = if (param == null) "" else gson.toJson(param)

            val conn = URL(Constant.SERVER_URL + method).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(gson.toJson(request).toByteArray()) }
            // Any status but 200 stops here without reading the body, e.g. a 500 answers
            // "服务器错误：500".
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                return ApiResp("服务器错误：" + conn.responseCode)
            }
            val json = conn.inputStream.bufferedReader().use { it.readText() }
            // A fresh Gson per call, since the deserializer is built for this call's answer type.
            val resp = GsonBuilder().registerTypeAdapter(Resp::class.java, Resp.MessageDeserializer(type))
                .create().fromJson(json, Resp::class.java)
            // Code "0" means success; otherwise the server's Message text is the error, or the
            // bare code when Message is null.
            if (resp.Code != "0") {
                return ApiResp(resp.Message?.toString() ?: resp.Code)
            }
            // respArray takes MessageArray when present, else Message itself if it decoded to an
            // array of IResp, as getUserTradeGoodsList expects.
            return ApiResp(null, resp.Message, resp.MessageArray ?: resp.Message as? Array<IResp>)
        } catch (e: Exception) {
            // Connection, encoding and decoding failures all end here, with the exception's
            // message after the prefix.
            return ApiResp("网络错误：" + e.message)
        }
    }
}
