/*
 * Plain data for a printed receipt: header text, buyer and trade details, and money amounts kept
 * as strings. It also holds a list of nested Goods lines and numeric totals.
 */
package cn.com.dratevik.bookcheckoutcounter.data

class Receipt {
    /**
     * One receipt line item; its price and total are strings, and its count is an integer.
     */
    class Goods {
        var barCode: String = ""
        var name: String = ""
        var count: Int = 0
        var price: String = ""
        var total: String = ""
    }
    var title: String = ""
    var name: String = ""
    var phone: String = ""
    var createTime: String = ""
    var tradeID: String = ""
    var tradeSource: String = ""
    var payChannel: String = ""
    var buyeraddress: String = ""
    var originalMoney: String = ""
    var currentPrice: String = ""
    var reductionMoney: String = ""
    var factMoney: String = ""

    var goodsList = arrayOf<Goods>()
    var printTime: String = ""
    var printNum: Int = 0
    var ticketRemark: String = ""
    var ticketTitle: String = ""

    var paybonus: Int = 0
    var totalbonus: Int = 0
    var totalCount: Int = 0

    /**
     * The money fields from here on are Doubles, while the amounts above are strings, so one
     * receipt carries both forms.
     */
    var totalMoney: Double = 0.0

    var scoreBonus: Int = 0
    var freight: Double = 0.0
    var sumPrice: Double = 0.0
    var varietyCount: Int = 0
}
