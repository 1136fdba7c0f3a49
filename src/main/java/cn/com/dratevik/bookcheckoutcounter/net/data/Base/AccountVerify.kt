/*
 * Holds the type a successful verifyEmployee answer decodes to.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Base

import com.google.gson.annotations.SerializedName

class AccountVerify {
    /**
     * The employee's session, answered by a login.
     */
    class AccessInfo {
        var stationID: String = ""
        var stationName: String = ""
        /**
         * The naming policy would look for "Uid", so the server's "UID" is named outright.
         */
        @SerializedName("UID") var uid: String = ""
        var accessToken: String = ""
    }
}
