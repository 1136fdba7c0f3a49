/*
 * Mutable record of one login: the account, access info from AccountVerify, station ID and name,
 * and a last login time that starts at -1.
 */
package cn.com.dratevik.bookcheckoutcounter.data

import cn.com.dratevik.bookcheckoutcounter.net.data.Base.AccountVerify

class LoginState {
    var lastLoginTime: Long = -1
    var account: Account = Account("", "")
    var accessInfo: AccountVerify.AccessInfo = AccountVerify.AccessInfo()
    var StationID: String = ""
    var StationName: String = ""

    companion object {
        val keyLoginStateStorage: String = "KeyLoginStateStorage"
        val expired: Long = 0
    }
}
