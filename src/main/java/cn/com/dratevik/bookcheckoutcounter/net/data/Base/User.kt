package cn.com.dratevik.bookcheckoutcounter.net.data.Base

import com.google.gson.annotations.SerializedName

/**
 * A member, found by phone number.
 */
class User {
    @SerializedName("UID") var uid: String = ""
    var userName: String = ""
    var mobilePhone: String = ""
}
