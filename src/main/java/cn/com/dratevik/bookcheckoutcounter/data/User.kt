/*
 * Holds only a storage key constant, whose text matches Account's key.
 */
package cn.com.dratevik.bookcheckoutcounter.data

class User {
    companion object {
        val keyUserStorage: String = "keyAccountStorage"
    }
}
