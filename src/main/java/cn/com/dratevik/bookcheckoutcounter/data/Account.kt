/*
 * Holds an account name and password, copied from the constructor arguments into mutable fields;
 * the companion holds a string key constant.
 */
package cn.com.dratevik.bookcheckoutcounter.data

class Account(account: String, password: String) {
    var AccountName: String = ""
    var Password: String = ""

    init {
        this.AccountName = account
        this.Password = password
    }

    companion object {
        val keyAccountStorage: String = "keyAccountStorage"
    }
}
