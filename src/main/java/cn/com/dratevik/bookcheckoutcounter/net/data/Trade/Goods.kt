package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp
import cn.com.dratevik.bookcheckoutcounter.net.data.common.PageResp

class Goods : IResp {
    /**
     * Defaults to 1 when the response carries no row number.
     */
    var _ROW: Int = 1

    var GoodsTitle: String = ""
    var PayMode: String = ""
    var Borrow: Boolean = false
    //商户图片地址
    var GoodsImages: String = ""
    var GoodPrice: Double = 0.toDouble()
    //折扣
    var SalePrice: Double = 0.toDouble()
    var BonusExtra: Double = 0.toDouble()
    //奖励积分
    var BonusPrice: Int = 0

    //商品Id
    var GoodsID: String = ""
    var Amount: Int = 0
    var StationID: String = ""
    var ListTime: String = ""
    var SalesVolume: Int = 0

    class GoodsSearchResp : PageResp() {
        var ResultList = arrayOf<Goods>()
    }

    class GoodsReqParam {
        var GoodsIDs = ""
        var BuyerUID = ""
    }
}
