// Stand-in for the shop's server, which can't be had here: the API that YHApi calls, answered from
// a small data file (stubs/server/shop.json) and from what the app sends. It listens on 127.0.0.1
// only, on a free port; url is what Constant.SERVER_URL is set to.
package shopserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class ShopServer(dataFile: File = File("stubs/server/shop.json")) {
    private class Fail(message: String) : Exception(message)

    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val goods = data["Goods"].asJsonArray.map { it.asJsonObject }.associateBy { it["GoodsID"].asString }
    private val trades = data["Trades"].asJsonArray.map { it.asJsonObject }.toMutableList()
    private val sessions = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        for (trade in trades) trade.addProperty("TotalMoney", total(lines(trade["Goods"].asJsonArray.map {
            JsonObject().apply { add("GoodsID", it.asJsonArray[0]); add("GoodsNumber", it.asJsonArray[1]) }
        })))
        server.createContext("/api/") { handle(it) }
    }

    fun start(): ShopServer = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val request = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
        val method = exchange.requestURI.path.removePrefix("/api/")
        val paramText = request["ParamObject"].asString
        val param = if (paramText.isEmpty()) JsonObject() else JsonParser.parseString(paramText).asJsonObject
        val reply = JsonObject()
        reply.addProperty("Method", 0)
        reply.addProperty("Compressed", false)
        reply.addProperty("Encrypted", false)
        try {
            reply.add("Message", answer(method, request, param))
            reply.addProperty("Code", "0")
        } catch (e: Fail) {
            reply.addProperty("Message", e.message)
            reply.addProperty("Code", "1")
        }
        val body = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun answer(method: String, request: JsonObject, param: JsonObject): JsonElement {
        if (method == "verifyEmployee") return login(param)
        val uid = request["UID"].asString
        if (sessions[request["UserAccessToken"].asString] != uid) throw Fail("登录已失效，请重新登录")
        val employee = find("Employees", "UID", uid)
        val stationID = employee?.get("StationID")?.asString
        return when (method) {
            "retailUserUID" -> JsonObject().apply {
                val visitorUID = data["Visitor"].asJsonObject["UID"].asString
                addProperty("UID", visitorUID)
                addProperty("AccessToken", newSession(visitorUID))
            }
            "queryStationPublicConfig" -> JsonObject().apply {
                add("AutoGoodsList", array(find("Stations", "StationID", stationID)!!["AutoGoodsIDs"].asJsonArray
                    .map { goods[it.asString]!! }))
            }
            "getUserInfoByUserIdentifier" ->
                find("Members", "MobilePhone", param["UserIdentifier"].asString) ?: throw Fail("会员不存在")
            "searchGoods" -> {
                val keyword = param["Keyword"].asString
                page(goods.values.filter { it["GoodsTitle"].asString.contains(keyword) || it["GoodsID"].asString == keyword }, param)
            }
            "getTradeContract" -> {
                val lines = lines(param["TradeGoods"].asJsonArray.map { it.asJsonObject })
                JsonObject().apply { add("Trade", price(lines)); add("TradeGoodsList", array(lines)) }
            }
            "createMobilePosTrade" -> createTrade(request, param, uid, stationID)
            "getMySaleTradeList" -> page(mySales(param, uid), param)
            "getMySaleTradeSummary" -> summary(mySales(param, uid))
            "getUnpaidTradeList" -> page(trades.filter {
                it["PayStatus"].asInt == 0 && it["StationID"].asString == stationID
            }.sortedByDescending { it["CreateTime"].asString }, param)
            "getUserTradeGoodsList" -> {
                val trade = trades.firstOrNull { it["TradeID"].asString == param["TradeID"].asString } ?: throw Fail("订单不存在")
                array(trade["Goods"].asJsonArray.map { line ->
                    val g = goods[line.asJsonArray[0].asString]!!
                    JsonObject().apply {
                        add("TradeID", trade["TradeID"])
                        add("GoodsID", g["GoodsID"])
                        add("GoodsName", g["GoodsTitle"])
                        add("OldPrice", g["GoodPrice"])
                        add("Price", g["SalePrice"])
                        add("PayMode", g["PayMode"])
                        add("Bonus", g["BonusPrice"])
                        add("GoodsNumber", line.asJsonArray[1])
                        add("ImageUrl", g["GoodsImages"])
                    }
                })
            }
            "getActivityList" -> page(data["Activities"].asJsonArray.map { it.asJsonObject }
                .filter { it["ActivityType"].asString == param["ActivityType"].asString }, param)
            else -> throw Fail("未知接口：$method")
        }
    }

    private fun login(param: JsonObject): JsonElement {
        val employee = find("Employees", "Account", param["Account"].asString)
        if (employee == null || employee["Password"].asString != param["Password"].asString) throw Fail("员工号或密码错误")
        val station = find("Stations", "StationID", employee["StationID"].asString)!!
        return JsonObject().apply {
            add("StationID", station["StationID"])
            add("StationName", station["StationName"])
            add("UID", employee["UID"])
            addProperty("AccessToken", newSession(employee["UID"].asString))
        }
    }

    private fun newSession(uid: String): String = UUID.randomUUID().toString().also { sessions[it] = uid }

    private fun find(table: String, key: String, value: String?): JsonObject? =
        data[table].asJsonArray.map { it.asJsonObject }.firstOrNull { it[key].asString == value }

    private fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    /** The sent goods lines, priced from the catalogue: bonus goods cost their cash part plus points. */
    private fun lines(sent: List<JsonObject>): List<JsonObject> {
        if (sent.isEmpty()) throw Fail("缺少订单明细！")
        return sent.map { line ->
            val g = goods[line["GoodsID"].asString] ?: throw Fail("商品不存在：" + line["GoodsID"].asString)
            val bonusGoods = g["PayMode"].asString == "PM_BONUS"
            JsonObject().apply {
                add("GoodsID", g["GoodsID"])
                add("GoodsName", g["GoodsTitle"])
                add("PayMode", g["PayMode"])
                add("Price", if (bonusGoods) g["BonusExtra"] else g["SalePrice"])
                add("Bonus", g["BonusPrice"])
                addProperty("GoodsNumber", line["GoodsNumber"].asInt)
            }
        }
    }

    /** Sum of the lines, less 10 for each full 100 (the shop's reduction), and the points they cost. */
    private fun price(lines: List<JsonObject>): JsonObject {
        val sum = lines.sumOf { it["Price"].asDouble * it["GoodsNumber"].asInt }
        return JsonObject().apply {
            addProperty("SumPrice", sum)
            addProperty("ContractFee", Math.floor(sum / 100) * 10)
            addProperty("TotalMoney", sum)
            addProperty("PayBonus", lines.sumOf { it["Bonus"].asInt * it["GoodsNumber"].asInt })
        }
    }

    /** What the buyer pays: the total less the reduction. */
    private fun total(lines: List<JsonObject>) = price(lines).let { it["TotalMoney"].asDouble - it["ContractFee"].asDouble }

    private fun createTrade(request: JsonObject, param: JsonObject, uid: String, stationID: String?): JsonElement {
        val lines = lines(param["TradeGoods"].asJsonArray.map { it.asJsonObject })
        val tradeID = "T%04d".format(trades.size + 1)
        trades.add(JsonObject().apply {
            addProperty("TradeID", tradeID)
            addProperty("SaleUID", uid)
            addProperty("StationID", stationID)
            add("BuyerUID", request["BuyerUID"])
            addProperty("CreateTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()))
            addProperty("PayStatus", 0)
            addProperty("PayChannel", "")
            addProperty("TotalMoney", total(lines))
            add("Goods", array(lines.map { array(listOf(it["GoodsID"], it["GoodsNumber"])) }))
        })
        return Gson().toJsonTree(tradeID)
    }

    /** The employee's paid trades from StartDate to EndDate, both days included, newest first. */
    private fun mySales(param: JsonObject, uid: String) = trades.filter {
        val day = it["CreateTime"].asString.substring(0, 10)
        it["SaleUID"].asString == uid && it["PayStatus"].asInt == 1 &&
            day >= param["StartDate"].asString && day <= param["EndDate"].asString
    }.sortedByDescending { it["CreateTime"].asString }

    private fun summary(sales: List<JsonObject>) = JsonObject().apply {
        fun sum(channel: String?) = sales.filter { channel == null || it["PayChannel"].asString == channel }
            .sumOf { it["TotalMoney"].asDouble }
        addProperty("WalletMoney", sum("PC_WALLET"))
        addProperty("AlipayMoney", sum("PC_ALIPAY"))
        addProperty("WeChatMoney", sum("PC_WECHAT"))
        addProperty("TotalMoney", sum(null))
        addProperty("TotalCount", sales.size)
    }

    /** Page PageIndex (from 1) of ten rows, with the row count, the page and the page count. */
    private fun page(rows: List<JsonObject>, param: JsonObject): JsonObject {
        val size = 10
        val index = if (param.has("PageIndex")) param["PageIndex"].asInt else 1
        return JsonObject().apply {
            addProperty("RtnCount", rows.size)
            addProperty("RtnCurPage", index)
            addProperty("RtnPageCount", (rows.size + size - 1) / size)
            addProperty("PageSize", size)
            add("ResultList", array(rows.drop((index - 1) * size).take(size)))
        }
    }
}
