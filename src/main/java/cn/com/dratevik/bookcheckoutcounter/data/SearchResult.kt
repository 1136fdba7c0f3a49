/*
 * Pairs a search keyword with its goods results; result stays null until it is set, which is
 * distinct from an empty array.
 */
package cn.com.dratevik.bookcheckoutcounter.data

import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods

class SearchResult {
    var keyword:String=""
    var result:Array<Goods>? = null

    companion object {
        const val KeySearchResultStorage: String = "KeySearchResultStorage"
    }
}
