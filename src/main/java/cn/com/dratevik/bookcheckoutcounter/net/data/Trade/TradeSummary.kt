package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp

class TradeSummary : IResp {

    /**
     * All totals start at zero, so omitted fields read as zero.
     */
    var TotalMoney = 0.0
    var WeChatMoney = 0.0
    var AlipayMoney = 0.0
    var WalletMoney = 0.0
    var TotalCount = 0
}
