/*
 * Holds summed trade money per payment channel, plus the overall total and trade count.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp

class TradeSummary : IResp {

    var totalMoney = 0.0
    var weChatMoney = 0.0
    var alipayMoney = 0.0
    var walletMoney = 0.0
    var totalCount = 0
}
