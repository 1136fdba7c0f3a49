/*
 * Formats amounts to two decimals using a US locale and loosely checks phone numbers.
 */
package cn.com.dratevik.bookcheckoutcounter.util

import java.util.Locale
import java.util.regex.Pattern

class StringUtil {
    companion object {
        fun withCurrency(money: Double): String{
            return String.format(Locale.US, "¥ %.2f", money)
        }

        fun fixed2(num: Double): String{
            return String.format(Locale.US, "%.2f", num)
        }

        fun validatePhone(phone: String): Boolean{
            // Accepts 1 plus exactly ten digits: 12345678901 passes, 1234567890 fails.
            val reg = "^(1\\d{10})$";//较为宽泛的验证
            return Pattern.matches(reg, phone)
        }
    }
}
