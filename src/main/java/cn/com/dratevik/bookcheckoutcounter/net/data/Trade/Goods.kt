/*
 * Describes one goods item as mutable fields with non-null defaults. GoodsSearchResp extends
 * PageResp and returns matching items in resultList, while GoodsReqParam pairs goods IDs with a
 * buyer ID in plain strings.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp
import cn.com.dratevik.bookcheckoutcounter.net.data.common.PageResp

class Goods : IResp {
    /**
     * Starts at 1 rather than 0, so an item built without this value still reads as row 1.
     */
    var _ROW: Int = 1

    var goodsTitle: String = ""
    var payMode: String = ""
    var Borrow: Boolean = false
    //商户图片地址
    var goodsImages: String = ""
    var goodPrice: Double = 0.0
    //折扣
    var salePrice: Double = 0.0
    var bonusExtra: Double = 0.0
    //奖励积分
    var bonusPrice: Int = 0

    //商品Id
    var goodsID: String = ""
    var Amount: Int = 0
    var StationID: String = ""
    var listTime: String = ""
    var SalesVolume: Int = 0

    class GoodsSearchResp : PageResp() {
        var resultList = arrayOf<Goods>()
    }

    class GoodsReqParam {
        var GoodsIDs = ""
        var BuyerUID = ""
    }
}
