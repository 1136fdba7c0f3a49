/*
 * Runs a web page in a full-screen DWebView and gives it a JavaScript object, sunmiJsApi, through
 * which the page prints receipts, scans codes and gets photos. onCreate binds the printer and
 * scanner services and reads the platform from a JSON file on external storage. Only then does it
 * build the WebView, because initView and the scan methods branch on that platform. Page requests
 * start camera, gallery or scanner activities; onActivityResult, the broadcast receiver and the
 * scanner listener turn each result into a string passed back through callJsFunByName. The
 * callback names and the platform live in the companion object, so they are shared by every
 * instance in the process, and a page can replace the names per call.
 */
package cn.com.dratevik.bookcheckoutcounter.activity.webview

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.Toast

import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.activity.QRScanCodeActivity
import cn.com.dratevik.bookcheckoutcounter.data.Config
import cn.com.dratevik.bookcheckoutcounter.data.Receipt
import cn.com.dratevik.bookcheckoutcounter.util.Base64Util
import cn.com.dratevik.bookcheckoutcounter.util.LogUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil

import com.google.gson.Gson
import com.scandecode.ScanDecode
import com.scandecode.inf.ScanInterface
import com.sunmi.scanner.IScanInterface

import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.PrintWriter

import kotlinx.android.synthetic.main.activity_web_view.*

import org.json.JSONObject

import wendu.dsbridge.DWebView

import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

class WebViewActivity : AppCompatActivity() {

    /**
     * Process-wide state: request codes, the camera output file and Uri, the page callback names,
     * the start URL and the platform read in onCreate.
     */
    companion object {
        private val TAG = "WebView"
        /**
         * Request code for a scanner result that carries a list of maps; scanQRCode itself starts
         * the scanner with code 100, which has its own branch in onActivityResult.
         */
        private val RequestQRCode = 10041
        /**
         * Request codes for the camera and the gallery; the private setter lets other classes read
         * them but not change them.
         */
        var TAKE_PHOTO = 1
            private set
        var CHOOSE_PHOTO = 2
            private set
        /**
         * File the camera app writes to; it is set in onCreate, saved in onSaveInstanceState and
         * read back in the TAKE_PHOTO branch.
         */
        lateinit var cameraSavePath: File
        /**
         * Uri handed to the camera as EXTRA_OUTPUT; below API 24 its encodedPath is the path read
         * after the photo, so clientTakePhotoInBase64 must have set it before that result arrives.
         */
        lateinit var uri: Uri
        /**
         * Default names of the page functions that receive results; the SunmiJsApi methods replace
         * them with any non-empty name the page passes, and the new name stays for later results.
         */
        private var jsPrintCallback = "yhcallbackPrint"
        private var jsScanCallback = "yhcallbackScan"
        private var jsLaserScanCallback = "yhcallbackLaserScan"
        private var jsGetPhotoInBase64 = "yhcallbackGetPhotoInBase64"
        private var jsTakePhotoInBase64 = "yhcallbackTakePhotoInBase64"
        private var URL = "http://www.bookcounter.example:8066"
        /**
         * Set in onCreate from the config file's platform field; SBT and SUNMI pick the scanner
         * paths, and any other value takes the else branch of startLaserScan.
         */
        private var PLATFORM = ""
        /**
         * Written to the config file when none exists; its platform value matches neither SBT nor
         * SUNMI.
         */
        private var DEFAULT_CONFIG = """{"platform":"", "url":""}"""
        private var CONFIG_PATH = "config.json"
    }

    /**
     * Created in initView and null before then, so every use goes through a safe call.
     */
    private var webview: DWebView? = null
    /**
     * Printer binder, non-null only between onServiceConnected and onServiceDisconnected;
     * printReceipt skips each print call while it is null.
     */
    private var woyouService: IWoyouService? = null
    /**
     * Scanner object created in initView only when PLATFORM is SBT.
     */
    private var scanDecode: ScanInterface? = null
    /**
     * Bound scanner service that startLaserScan uses on platforms other than SBT.
     */
    private var scanInterface: IScanInterface? = null
    private var handler: Handler? = null
    /**
     * Ensures receiver is registered at most once and that onDestroy unregisters it only after
     * registration, since unregistering a receiver that was never registered throws.
     */
    private var laserScanReceiverRegistered = false

    private val connService = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            woyouService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            woyouService = IWoyouService.Stub.asInterface(service)
        }
    }

    /**
     * Result sink for printer calls; it only logs, so print outcomes never reach the page.
     */
    private var callback: ICallback = object : ICallback.Stub() {

        override fun onRunResult(isSuccess: Boolean) {
            Log.e("result", isSuccess.toString())
        }

        override fun onReturnString(value: String) {
            Log.e("return value", value)
        }

        override fun onRaiseException(code: Int, msg: String) {
            Log.e("exception", msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // hide status bar
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions

        actionBar?.hide()

        // Binding is asynchronous: the service fields stay null until the connection callbacks
        // run, so calls made right after the page loads may find no printer or scanner.
        bindPrinterService()
        bindScannerService()

        // A recreated screen keeps the path that the camera app was given
        cameraSavePath = savedInstanceState?.getSerializable("cameraSavePath") as File?
                ?: File(Environment.getExternalStorageDirectory().path + "/" + System.currentTimeMillis() + ".jpg")
        try {
            // requestPermissions only shows the request; onCreate goes on without waiting for the
            // user's answer.
            var ok = ActivityCompat.checkSelfPermission(this@WebViewActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (ok != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@WebViewActivity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                        1)
            }
        } catch (e: Exception) {
            Log.d("error", e.toString())
        }

        // read the platform from the config file, writing a default one when it is missing
        var sd_main_path = Environment.getExternalStorageDirectory().toString() + "/yh"
        var sd_main = File(sd_main_path)
        var success = true
        // If the folder cannot be created, the config step is skipped and PLATFORM keeps its
        // current value.
        if (!sd_main.exists()) {
            success = sd_main.mkdir()
        }
        if (success) {
            var file = File(sd_main, CONFIG_PATH)
            if (file.exists()) {
                // Gson maps the JSON fields onto Config, and only its platform field is taken
                // here.
                var jsonStr = file.inputStream().bufferedReader().use { it.readText() }
                var gson = Gson()
                var config = gson.fromJson(jsonStr, Config::class.java)
                PLATFORM = config.platform
            } else {
                // println writes DEFAULT_CONFIG plus a line break, and the same text is parsed, so
                // PLATFORM matches the file just written.
                PrintWriter(file).use { out -> out.println(DEFAULT_CONFIG) }
                var gson = Gson()
                var config = gson.fromJson(DEFAULT_CONFIG, Config::class.java)
                PLATFORM = config.platform
            }
        }

        // initView must run after PLATFORM is set, because it creates the SBT scanner only when
        // PLATFORM equals SBT.
        initView()
        // On recreation the WebView's history and page come from the saved bundle instead of a
        // fresh load of URL.
        if (savedInstanceState != null) {
            webview?.restoreState(savedInstanceState)
        } else {
            webview?.loadUrl(URL)
        }

    }

    /**
     * Saves the WebView history and cameraSavePath so that onCreate can restore both when the
     * activity is recreated, for example while the camera app is in front.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webview?.saveState(outState)
        outState.putSerializable("cameraSavePath", cameraSavePath)
    }

    /**
     * Both services are unbound without a check, one for each bindService call made in onCreate.
     */
    override fun onDestroy() {
        unbindService(connService)
        unbindService(scanConnService)
        if (laserScanReceiverRegistered) {
            unregisterReceiver(receiver)
        }
        super.onDestroy()
    }

    /**
     * Builds the DWebView in code and adds it to ll_content. It installs sunmiJsApi, progress and
     * alert handling, and script injection after each page load. On SBT it also sets up the
     * scanner listener.
     */
    private fun initView() {
        this.webview = DWebView(this)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webview?.setLayoutParams(layoutParams)

        val ll_content = this.findViewById<LinearLayout>(R.id.ll_content)
        ll_content.addView(webview)

        WebView.setWebContentsDebuggingEnabled(true)

        webview?.addJavascriptInterface(SunmiJsApi(), "sunmiJsApi")

        webview?.webChromeClient = object : WebChromeClient() {
            // pb is shown while a load is below 100 and hidden at 100; a value of 100 updates the
            // bar and hides it in the same call.
            override fun onProgressChanged(view: WebView, progress: Int) {
                if (progress < 100) {
                    if (pb.visibility == View.GONE) {
                        pb.visibility = View.VISIBLE
                    }
                }
                pb.progress = progress
                if (progress == 100) {
                    pb.visibility = View.GONE
                }
            }

            // Replaces the page's alert with a native dialog. Returning true tells WebView the
            // alert is handled. Because the dialog cannot be cancelled, its one button is the only
            // path to result.confirm, which lets the page's script continue.
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                var messageBuilder = AlertDialog
                        .Builder(this@WebViewActivity)
                        .setTitle("提示")
                        .setMessage(message)

                        .setPositiveButton("我知道了", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                result.confirm()
                            }
                        })

                messageBuilder.setCancelable(false)

                messageBuilder.create()
                messageBuilder.show()

                return true
            }
        }

        webview?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The asset nativeJs.js is run again after every finished page, so its definitions
                // exist in each page the WebView loads.
                var nativeJsString = this@WebViewActivity.assets.open("nativeJs.js").bufferedReader().use { it.readText() }
                webview?.evaluateJavascript(nativeJsString, null)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
            }
        }

        // The SBT scanner sends each non-empty barcode to the current laser-scan callback; raw
        // byte results are ignored.
        if (PLATFORM == "SBT") {
            scanDecode = ScanDecode(this)
            scanDecode!!.initService("true")
            scanDecode!!.getBarCode(object : ScanInterface.OnScanListener {
                override fun getBarcode(code: String?) {
                    if (!code.isNullOrEmpty()) {
                        callJsFunByName(jsLaserScanCallback, code!!)
                    }
                }

                override fun getBarcodeByte(p0: ByteArray?) {
                }

            })
        }
    }

    override fun onBackPressed() {
        if (webview?.canGoBack() ?: false) {
            webview?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds a call with one quoted string argument and runs it on the WebView's thread, since
     * results arrive from activity results, broadcasts and service threads.
     */
    private fun callJsFunByName(jsCallbackName: String, args: String = "") {
        // JSONObject.quote wraps and escapes the text, so name yhcallbackScan with args 97"8 gives
        // yhcallbackScan("97\"8"), and empty args give yhcallbackScan("").
        val callbackJs = "$jsCallbackName(${JSONObject.quote(args)})"
        webview?.post {
            webview?.evaluateJavascript(callbackJs, null)
        }
    }

    /**
     * The service is started and then bound, so it runs apart from this binding; connService fills
     * woyouService once the connection is up.
     */
    private fun bindPrinterService() {
        val intent = Intent()
        intent.`package` = "woyou.aidlservice.jiuiv5"
        intent.action = "woyou.aidlservice.jiuiv5.IWoyouService"
        startService(intent)
        bindService(intent, connService, Context.BIND_AUTO_CREATE)
    }

    /**
     * The scanner service is only bound, not started; scanConnService sets scanInterface once the
     * connection is up.
     */
    private fun bindScannerService() {
        val intent = Intent()
        intent.`package` = "com.sunmi.scanner"
        intent.action = "com.sunmi.scanner.IScanInterface"
        bindService(intent, scanConnService, Context.BIND_AUTO_CREATE)
    }

    private val scanConnService = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            scanInterface = IScanInterface.Stub.asInterface(service)
            Log.i("setting", "Scanner Service Connected!")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.e("setting", "Scanner Service Disconnected!")
            scanInterface = null
        }
    }

    /**
     * Turns each finished activity into a call to a page callback. The branch is chosen by request
     * code, and the scanner branches act only when data is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequestQRCode -> {
                if (data != null) {
                    // Expects the data extra to be a list of maps; each item's VALUE entry goes
                    // out in its own callback call, in list order.
                    var result = data.extras.getSerializable("data") as ArrayList<HashMap<String, String>>
                    result.forEach { item ->
                        callJsFunByName(jsScanCallback, "${item["VALUE"]}")
                    }
                }
            }
            // Code 100 comes from scanQRCode and carries the scanned text as a single string
            // extra.
            100 -> {
                if (data != null) {
                    var result = data.extras.getString("data")
                    callJsFunByName(jsScanCallback, result)
                }
            }
            TAKE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    // From API 24 the camera was given a FileProvider content Uri, whose path is
                    // not a file path, so the saved File is read directly. Below that the Uri is a
                    // file Uri, and its encodedPath is the file path.
                    var realPathFromUri = if (android.os.Build.VERSION.SDK_INT >= 24) {
                        cameraSavePath.toString()
                    } else {
                        uri.encodedPath
                    }
                    var bitmap = BitmapFactory.decodeFile(realPathFromUri)
                    var base64Str = Base64Util.bitmapToBase64(bitmap)
                    callJsFunByName(jsTakePhotoInBase64, base64Str)
                    Log.d("take photo", Base64Util.bitmapToBase64(bitmap))
                }
            }
            CHOOSE_PHOTO -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Document Uris exist from API 19, so newer devices go through
                    // handleImageOnKitkat.
                    when (Build.VERSION.SDK_INT >= 19) {
                        true -> handleImageOnKitkat(data)
                        false -> handleImageBeforeKitkat(data)
                    }
                }
            }
        }
    }

    /**
     * The Uri goes straight to getImagePath; a null path shows a toast and sends nothing to the
     * page.
     */
    fun handleImageBeforeKitkat(data: Intent?) {
        var uri: Uri? = data?.data
        var imagePath: String? = this.getImagePath(uri, null)
        if (imagePath != null) {
            var bitmap = BitmapFactory.decodeFile(imagePath)
            var ba64 = Base64Util.bitmapToBase64(bitmap)
            callJsFunByName(jsGetPhotoInBase64, ba64)
            Log.d("choose photo", Base64Util.bitmapToBase64(bitmap))
        } else {
            Toast.makeText(this, "Failed to get image!!", Toast.LENGTH_SHORT).show()
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun handleImageOnKitkat(data: Intent?) {
        var imagePath: String? = null
        var uri: Uri? = data?.data
        if (DocumentsContract.isDocumentUri(this, uri)) {
            val docId: String = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.authority) {
                // A media document id has the form type:number, for example image:42, which
                // becomes the selection _id=42 on the external images table.
                val id = docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = this.getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.authority) {
                // Newer Android versions give "raw:" and the file's path, or an id that is not a number
                if (docId.startsWith("raw:")) {
                    // For example raw:/storage/emulated/0/Download/a.jpg becomes
                    // /storage/emulated/0/Download/a.jpg.
                    imagePath = docId.substring(4)
                } else if (docId.toLongOrNull() != null) {
                    val contentUri: Uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId))
                    imagePath = this.getImagePath(contentUri, null)
                }
            }
        } else if ("content".equals(uri?.scheme, true)) {
            imagePath = this.getImagePath(uri, null);
        } else if ("file".equals(uri?.scheme, true)) {
            imagePath = uri?.path
        }
        if (imagePath != null) {
            var bitmap = BitmapFactory.decodeFile(imagePath)
            Log.d("choose photo", Base64Util.bitmapToBase64(bitmap))
            var base64Str = Base64Util.bitmapToBase64(bitmap)
            callJsFunByName(jsGetPhotoInBase64, base64Str)
        } else {
            Toast.makeText(this, "Failed to get image!!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the DATA column of the first row matched by uri and selection. It returns null when
     * the query gives no cursor or no rows. Any returned cursor is closed.
     */
    fun getImagePath(uri: Uri?, selection: String?): String? {
        var path: String? = null
        var cursor = contentResolver.query(uri, null, selection, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * The page calls these methods through the name sunmiJsApi; WebView runs them on its own
     * background thread, not the main thread.
     */
    inner class SunmiJsApi {
        @JavascriptInterface
        fun printReceipt(receiptJson: String): Boolean {
            try {
                var gson = Gson()
                var receipt = gson.fromJson(receiptJson, Receipt::class.java)

                woyouService?.setFontSize(15f, null)
                woyouService?.printText("      ${receipt.title}\n", callback)
                woyouService?.printText("姓名：${receipt.name}  电话：${receipt.phone}\n", null)
                // Each printColumnsText row passes parallel arrays: the texts, the width of each
                // column and its alignment, one entry per column.
                woyouService?.printColumnsText(arrayOf("下单时间：", receipt.createTime), intArrayOf(10, 40), intArrayOf(0, 0), callback)
                woyouService?.printColumnsText(arrayOf("订单编号：", receipt.tradeID), intArrayOf(10, 40), intArrayOf(0, 0), callback)
                woyouService?.printColumnsText(arrayOf("订单来源：", receipt.tradeSource), intArrayOf(10, 40), intArrayOf(0, 0), callback)
                woyouService?.printColumnsText(arrayOf("支付方式：", receipt.payChannel), intArrayOf(10, 40), intArrayOf(0, 0), callback)

                woyouService?.lineWrap(1, callback)
                woyouService?.printColumnsText(arrayOf("商品名称", "单价", "数量", "小计"), intArrayOf(25, 8, 8, 8), intArrayOf(0, 2, 2, 2), callback)

                // Each item prints its barcode on its own line, then a four-column row of name,
                // price, count and total.
                receipt.goodsList.forEach { item ->
                    woyouService?.printText("书号：${item.barCode}\n", callback)
                    woyouService?.printColumnsText(arrayOf(item.name, item.price, "${item.count}", item.total), intArrayOf(23, 9, 9, 9), intArrayOf(0, 2, 2, 2), callback)
                }

                woyouService?.printColumnsText(arrayOf("品种：", "${receipt.varietyCount}"), intArrayOf(35, 15), intArrayOf(2, 0), callback)
                woyouService?.printColumnsText(arrayOf("合计：", "${receipt.totalCount}"), intArrayOf(35, 15), intArrayOf(2, 0), callback)
                woyouService?.printColumnsText(arrayOf("订单原价：", receipt.originalMoney), intArrayOf(35, 15), intArrayOf(2, 0), callback)
                woyouService?.printColumnsText(arrayOf("订单现价：", receipt.currentPrice), intArrayOf(35, 15), intArrayOf(2, 0), callback)
                woyouService?.printColumnsText(arrayOf("优惠金额：", "¥${receipt.reductionMoney}"), intArrayOf(35, 15), intArrayOf(2, 0), callback)
                woyouService?.printColumnsText(arrayOf("实际付款金额：", "¥${receipt.factMoney}"), intArrayOf(35, 15), intArrayOf(2, 0), callback)

                // The points rows are skipped when the phone field equals the literal shown here.
                if (receipt.phone != "游客") {
                    woyouService?.printColumnsText(arrayOf("获得积分", "消费积分", "总共积分"), intArrayOf(16, 16, 16), intArrayOf(0, 0, 0), callback)
                    woyouService?.printColumnsText(arrayOf("${receipt.scoreBonus}", "${receipt.paybonus}", "${receipt.totalbonus}"), intArrayOf(18, 18, 18), intArrayOf(0, 0, 0), callback)
                }

                woyouService?.printText(receipt.ticketRemark + "\n", callback)
                woyouService?.printText("      第${receipt.printNum}次打印\n", callback)
                woyouService?.printText("      ${receipt.printTime}\n", callback)
                woyouService?.printText("      如要开具发票，请去服务台！\n", callback)
                woyouService?.printText("      谢谢惠顾，欢迎您下次光临！\n", callback)
                woyouService?.lineWrap(2, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.Log("error")
                return false
            }
            return true
        }

        @JavascriptInterface
        fun scanQRCode(funcName: String) {
            // The callback name is set and the scanner activity started inside the Runnable handed
            // to ThreadUtil; the result comes back through request code 100.
            ThreadUtil.RunOnMainThread(Runnable {
                if (!funcName.isNullOrEmpty()) {
                    jsScanCallback = funcName
                }
                val intent = Intent(this@WebViewActivity, QRScanCodeActivity::class.java)
                this@WebViewActivity.startActivityForResult(intent, 100)
            })
        }

        @JavascriptInterface
        fun registerLaserScan(funcName: String) {
            // Sets the laser-scan callback; only on SUNMI does it also start listening for scanner
            // broadcasts.
            if (funcName.isNotEmpty()) {
                jsLaserScanCallback = funcName
            }
            if (PLATFORM == "SUNMI") {
                registerLaserScanReceiver()
            }
        }

        @JavascriptInterface
        @Throws(RemoteException::class)
        fun startLaserScan(funcName: String) {
            if (funcName.isNotEmpty()) {
                jsLaserScanCallback = funcName
            }
            // On SBT, ScanDecode scans and its listener returns the code. Elsewhere the receiver
            // is registered first so the result of scanInterface.scan is caught, and scan is
            // skipped while the service is unbound.
            if (PLATFORM == "SBT") {
                scanDecode?.starScan()
            } else {
                registerLaserScanReceiver()
                scanInterface?.scan()
            }
        }

        @JavascriptInterface
        fun sbtStopLaserScan(funcName: String) {
            scanDecode?.stopScan()
        }

        @JavascriptInterface
        fun clientGetPhotoInBase64(funcName: String) {
            if (funcName.isNotEmpty()) {
                jsGetPhotoInBase64 = funcName
            }
            // Without storage permission this only asks for it; onRequestPermissionsResult does
            // not resume the request, so the page must call again. With permission it opens the
            // gallery, and the result reaches the page through CHOOSE_PHOTO.
            var permission = ContextCompat.checkSelfPermission(this@WebViewActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@WebViewActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            } else {
                openAlbum()
            }
        }

        @JavascriptInterface
        fun clientTakePhotoInBase64(funcName: String) {
            if (funcName.isNotEmpty()) {
                jsTakePhotoInBase64 = funcName
            }
            // The camera permission is asked with the same code 1 and not resumed after the grant.
            // Once granted, the camera writes to cameraSavePath through uri, and the TAKE_PHOTO
            // branch reads that file back.
            var permission = ContextCompat.checkSelfPermission(this@WebViewActivity, Manifest.permission.CAMERA)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@WebViewActivity, arrayOf(Manifest.permission.CAMERA), 1)
            } else {
                var intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (Build.VERSION.SDK_INT >= 24) {
                    // From API 24 a file Uri cannot be passed to another app, so a FileProvider
                    // Uri under this authority is used and read access is granted to the receiving
                    // app.
                    uri = FileProvider.getUriForFile(this@WebViewActivity, "cn.com.dratevik.bookcheckoutcounter.fileprovider", cameraSavePath)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    uri = Uri.fromFile(cameraSavePath)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                this@WebViewActivity.startActivityForResult(intent, TAKE_PHOTO)
            }
        }
    }

    /**
     * Registers receiver once for the scanner's data broadcast; the flag is set first, so later
     * calls return early.
     */
    private fun registerLaserScanReceiver() {
        if (laserScanReceiverRegistered) {
            return
        }
        laserScanReceiverRegistered = true
        val intentFilter = IntentFilter()
        intentFilter.addAction(ACTION_DATA_CODE_RECEIVED)
        registerReceiver(receiver, intentFilter)
    }

    /**
     * Declared below its use, but property initializers run while the activity is constructed, so
     * it is set before any method runs.
     */
    private val ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED"

    private val DATA = "data"

    /**
     * Sends each non-empty string in the broadcast's data extra to the current laser-scan
     * callback.
     */
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra(DATA)
            if (!code.isNullOrEmpty()) {
                callJsFunByName(jsLaserScanCallback, code)
            }
        }
    }

    /**
     * Reads a text file line by line and joins the lines with no separator, so a file holding a, a
     * line break and b returns ab. Returns null when the file is missing or reading fails; once
     * opened, the reader is always closed.
     */
    private fun getContentFromSdcard(filePathAndName: String): String? {
        try {
            Log.d(TAG, "getContentFromSdcard filePathAndName: $filePathAndName")
            val fr = FileReader(filePathAndName)
            try {
                val bufReader = BufferedReader(fr)
                var line: String? = null
                var result = ""
                line = bufReader.readLine()
                while (line != null) {
                    result = result + line
                    line = bufReader.readLine()
                }
                Log.d(TAG, "getContentFromSdcard result: $result")
                return result
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                closeSilently(fr)
            }
        } catch (e1: FileNotFoundException) {
            e1.printStackTrace()
        }
        return null
    }

    /**
     * Closes and only logs any exception, so a failed close cannot replace the caller's result.
     */
    private fun closeSilently(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                Log.d("joy", e.toString())
            }
        }
    }

    /**
     * Writes str plus a line break to the named file in the yh folder on external storage,
     * replacing any old content. Nothing is written if the folder cannot be made, and write errors
     * are dropped.
     */
    private fun write2File(destFileName: String, str: String) {
        Log.d(TAG, "write2File destFileName: $destFileName content: $str")
        var path = Environment.getExternalStorageDirectory().toString() + "/yh"
        var sd_main = File(path)
        var success = true
        if (!sd_main.exists()) {
            success = sd_main.mkdir()
        }
        if (success) {
            var file = File(sd_main, destFileName)
            try {
                PrintWriter(file).use { out -> out.println(str) }
                Log.d("jooyy", "ok")
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Asks any app that supplies images for one; the result comes back through CHOOSE_PHOTO.
     */
    fun openAlbum() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    /**
     * Request code 1 is shared by all three permission requests; a denial only shows a toast, and
     * a grant does nothing until the page calls again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> run {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this@WebViewActivity, "You denied this permission!!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
