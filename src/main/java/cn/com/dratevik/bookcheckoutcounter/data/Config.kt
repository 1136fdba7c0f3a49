/*
 * Holds a URL set at construction and a platform string that starts empty.
 */
package cn.com.dratevik.bookcheckoutcounter.data

class Config(url:String) {
    var url: String=""
    var platform: String=""
    init {
        this.url=url
    }
}
