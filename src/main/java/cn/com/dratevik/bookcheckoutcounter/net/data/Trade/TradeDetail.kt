/*
 * Holds the totals, bonus points and fees of one trade; only ConfigID may be null.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

class TradeDetail {

    var StationID: String = ""
    var PayBonus: Int = 0
    var TotalMoney: Double = 0.0
    var Freight: Double = 0.0
    var TradeSource: String = ""

    var ConfigID: String? = null
    var BonusExchangeCashPoints: Int = 0
    var ContractFee: Double = 0.0
}
