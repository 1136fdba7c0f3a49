/*
 * Request envelope carrying buyer, platform and user identity, an access token and parameters as a
 * string.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.common

class Request {
    var BuyerUID: Any ? = null
    var PlatformID: String = "YOUR_PLATFORM_ID"
    var UID: String = ""
    var UserAccessToken: String  = ""
    var ParamObject: String = ""
}
