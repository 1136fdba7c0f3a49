/*
 * Process-wide session state kept in companion fields: the current user, a visitor, contract goods
 * and station config. Its getters fall back to the visitor or to fixed values when no user is set.
 */
package cn.com.dratevik.bookcheckoutcounter.data

import cn.com.dratevik.bookcheckoutcounter.net.data.Base.StationConfig
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.Visitor
import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Contract

class Common {
    companion object {
        var user: cn.com.dratevik.bookcheckoutcounter.net.data.Base.User? = null
        var visitor: Visitor = Visitor()
        var contractGoods: Array<Contract.ContractGoods> = arrayOf()
        var stationConfig:StationConfig?=null

        // A logged-in user's UID takes precedence over the visitor's.
        fun getUserUID(): String {
            // Starts empty, so with no user and a null or empty visitor UID the result is an empty
            // string.
            var uid = ""
            if (!visitor.uid.isNullOrEmpty()) {
                uid = visitor.uid!!
            }
            if (user != null) {
                uid = user!!.uid
            }
            return uid
        }

        fun getUserName(): String? {
            return user?.userName
        }

        fun getUserPhone(): String {
            // Without a user this returns a fixed placeholder rather than null, unlike
            // getUserName.
            return user?.mobilePhone ?: "PlatformRetailUser"
        }
    }
}
