/*
 * Carries payment details for one trade. IDs and prices are non-null, while the Any? fields hold
 * whatever the parser builds and default to null.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

class Pay {
    class PayTradeInfo {
        var Buyer: Any? = null
        var ExchangeBonus: Any? = null
        var ExchangeCash: Any? = null
        var TradeID: String = ""
        var StationID: String = ""
        var ConfigID: String = ""
        var PlatformID: String = ""
        var BuyerUID: String = ""
        var DepositCardIDList: Any? = null
        var CardID: Any? = null
        var GoodsName: String = ""
        var PayPrice: Double = 0.0
        var PayBonus: Int = 0
    }
}
