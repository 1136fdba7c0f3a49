package cn.com.dratevik.bookcheckoutcounter.net.data.Base

import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods

class StationConfig {
    /**
     * Goods offered with every checkout of the station.
     */
    var autoGoodsList = arrayOf<Goods>()
}
