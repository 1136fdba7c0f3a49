package cn.com.dratevik.bookcheckoutcounter.net.data.Base

import com.google.gson.annotations.SerializedName

/**
 * The shop's walk-in buyer, used while no member is looked up.
 */
class Visitor {
    @SerializedName("UID") var uid: String? = null
    var accessToken: String? = null
}
