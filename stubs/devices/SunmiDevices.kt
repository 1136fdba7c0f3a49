// Device stand-ins for a Sunmi terminal's printer and laser scanner services, which are hardware:
// the printer keeps what it was asked to print, line by line; the scanner broadcasts the code in
// front of its laser the way Sunmi's service does. Robolectric binds them to the app's intents.
package sunmidevice

import android.content.Context
import android.content.Intent
import com.sunmi.scanner.IScanInterface
import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

class SunmiPrinter : IWoyouService.Stub() {
    val lines = ArrayList<String>()

    override fun setFontSize(fontsize: Float, callback: ICallback?) {
        callback?.onRunResult(true)
    }

    override fun printText(text: String, callback: ICallback?) {
        lines.add(text.trim())
        callback?.onRunResult(true)
    }

    override fun printColumnsText(cols: Array<String>, widths: IntArray, aligns: IntArray, callback: ICallback?) {
        lines.add(cols.joinToString(" "))
        callback?.onRunResult(true)
    }

    override fun lineWrap(n: Int, callback: ICallback?) {
        repeat(n) { lines.add("") }
        callback?.onRunResult(true)
    }
}

class SunmiScanner(private val context: Context) : IScanInterface.Stub() {
    /** The code in front of the laser, if any. */
    var code: String? = null

    override fun scan() {
        code?.let { context.sendBroadcast(Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", it)) }
    }
}
