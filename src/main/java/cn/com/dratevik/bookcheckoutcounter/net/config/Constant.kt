package cn.com.dratevik.bookcheckoutcounter.net.config

object Constant {
    /**
     * The shop server's API address; each YHApi method posts to it plus the method's name.
     */
    var SERVER_URL = "http://www.bookcounter.example:8066/api/"

    /**
     * Pay channel code to the label shown.
     */
    val payChannel = mapOf("PC_WALLET" to "钱包", "PC_ALIPAY" to "支付宝", "PC_WECHAT" to "微信")
}
