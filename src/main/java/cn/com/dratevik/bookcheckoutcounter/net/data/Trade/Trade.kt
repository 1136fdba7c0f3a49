/*
 * Data holders for trade listings: Trade is one trade row, TradeList pairs a page of Trade rows
 * with the paging fields from PageResp, TradeListReqParam carries the query for such a page, and
 * Goods is one item line.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp
import cn.com.dratevik.bookcheckoutcounter.net.data.common.PageResp

class Trade {

    var _ROW: Int = 0
    var tradeID: String = ""
    var PayBonus: Int = 0
    var totalMoney: Double = 0.0
    var FactMoney: Double = 0.0
    var Freight: Double = 0.0
    var TradeType: String = ""
    var RefundStatus: Int = 0
    var Status: String = ""

    /**
     * PayStatus starts at -1 while the other Int fields start at 0, so an unset value differs from
     * 0.
     */
    var PayStatus: Int = -1
    var CreateTime: String = ""
    var PayChannel: String = ""

    /**
     * ExpressName, ExpressNO and BuyerPhone are Any? and start null, so they take any value type
     * or none.
     */
    var ExpressName: Any? = null
    var ExpressNO: Any? = null
    var BuyerName: String = ""
    var BuyerPhone: Any? = null

    class TradeList : PageResp() {
        var resultList: Array<Trade> = arrayOf()

    }

    /**
     * 交易列表请求参数
     */
    class TradeListReqParam(
        TableName: String,
        FieldName: String,
        Condition: String,
        FieldSort: String,
        PageSize: Int,
        PageIndex: Int,
        ResultFormat: String
    ) {
        var TableName: String = ""
        var FieldName: String = ""
        var Condition: String = ""
        var FieldSort: String = ""
        /**
         * Every constructor parameter is required and init overwrites each field, so these
         * defaults never survive construction.
         */
        var PageSize: Int = 10
        var PageIndex: Int = 1
        var ResultFormat: String = "json"

        init {
            this.TableName = TableName
            this.FieldName = FieldName
            this.Condition = Condition
            this.FieldSort = FieldSort
            this.PageSize = PageSize
            this.PageIndex = PageIndex
            this.ResultFormat = ResultFormat
        }
    }

    class Goods : IResp {
        var TradeID: String = ""
        var goodsID: String = ""
        var goodsName: String = ""
        var ReductionAmount = 0
        var oldPrice = 0.0
        var GoodsPrice = 0.0
        var payMode: String = ""
        /**
         * price and goodsNumber are typed Any, so readers must check the runtime type before doing
         * arithmetic.
         */
        var price: Any = 0.0
        var bonus: Int = 0
        var goodsNumber: Any = 1
        var imageUrl: String = ""
        var Remark: String = ""
        var CreateTime: String = ""
        var BarCode: String = ""
        var SellerCategoryID: String = ""
    }
}
