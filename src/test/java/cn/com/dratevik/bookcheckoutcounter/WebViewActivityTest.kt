/*
 * Drives WebViewActivity under Robolectric, opened with the intent that login() returns, with a
 * new ShopServer for each test and the Sunmi printer and scanner bound as the app's services.
 * Tests call the native API object the page reaches as sunmiJsApi, as the page's script would.
 * They read the answers as the JavaScript the activity then evaluates in the web view. They cover
 * the config written at start, receipt printing, camera QR scans, Sunmi laser scans, and photos
 * that are picked, downloaded or taken across a recreation.
 */
package cn.com.dratevik.bookcheckoutcounter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Base64
import android.webkit.WebSettings
import android.widget.LinearLayout
import cn.com.dratevik.bookcheckoutcounter.activity.QRScanCodeActivity
import cn.com.dratevik.bookcheckoutcounter.activity.webview.WebViewActivity
import cn.com.dratevik.bookcheckoutcounter.view.YHWebView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWebView
import sunmidevice.SunmiPrinter
import sunmidevice.SunmiScanner
import wendu.dsbridge.DWebView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Resets the app's Common state and starts a new ShopServer around each test, with
     * Constant.SERVER_URL pointed at it.
     */
    @get:Rule
    val shop = ServerRule()

    private val printer = SunmiPrinter()
    private lateinit var scanner: SunmiScanner
    /**
     * The app's config file on external storage; the laser test writes platform SUNMI into it
     * before opening the screen.
     */
    private val config = File(Environment.getExternalStorageDirectory(), "yh/config.json")

    @Before
    fun setUp() {
        scanner = SunmiScanner(RuntimeEnvironment.getApplication())
        // Binding an intent with this action and package now hands the app these binders, so its
        // printer and scanner calls reach the objects the tests read.
        bindService("woyou.aidlservice.jiuiv5.IWoyouService", "woyou.aidlservice.jiuiv5", printer)
        bindService("com.sunmi.scanner.IScanInterface", "com.sunmi.scanner", scanner)
    }

    private fun openWebPos(): WebViewActivity = openWebPosController().get()

    /**
     * Kept as a controller so the photo test can recreate the activity; the idle runs the work the
     * screen posted during setup.
     */
    private fun openWebPosController(): ActivityController<WebViewActivity> {
        val controller = Robolectric.buildActivity(WebViewActivity::class.java, login()).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun page(activity: WebViewActivity): ShadowWebView =
        shadowOf(activity.findViewById<LinearLayout>(R.id.ll_content).getChildAt(0) as DWebView)

    private fun api(activity: WebViewActivity) =
        page(activity).getJavascriptInterface("sunmiJsApi") as WebViewActivity.SunmiJsApi

    /**
     * Waits for the first evaluated script, then returns the latest; after any script has run it
     * returns at once, so later waits check the callback prefix.
     */
    private fun lastCall(activity: WebViewActivity): String {
        waitUntil("a call into the page") { page(activity).lastEvaluatedJavascript != null }
        return page(activity).lastEvaluatedJavascript
    }

    @Test
    fun writesTheDefaultConfigLoadsThePosPageAndInjectsTheNativeScript() {
        config.delete()
        val activity = openWebPos()
        assertEquals("""{"platform":"", "url":""}""", config.readText().trim())
        assertEquals("http://www.bookcounter.example:8066", page(activity).lastLoadedUrl)
        val webView = activity.findViewById<LinearLayout>(R.id.ll_content).getChildAt(0) as DWebView
        // Robolectric's WebView only records loads and runs no page, so the page-finished callback
        // is driven by hand to get the script injected.
        page(activity).webViewClient.onPageFinished(webView, page(activity).lastLoadedUrl)
        assertTrue(lastCall(activity).contains("function yhcallbackScan"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, YHWebView(activity).apply { initSettings() }.settings.mixedContentMode)
    }

    @Test
    fun printsEveryLineOfTheReceiptAndRefusesBadJson() {
        val activity = openWebPos()
        val receipt = """{"title":"中关村书店","name":"张三","phone":"13800000001","tradeID":"T0001",
            "goodsList":[{"barCode":"G015","name":"红楼梦","count":2,"price":"45.00","total":"90.00"},
                         {"barCode":"G013","name":"唐诗三百首","count":1,"price":"22.00","total":"22.00"}],
            "varietyCount":2,"totalCount":3,"printNum":1}"""
        // SunmiPrinter trims printText lines and joins printColumnsText columns with single
        // spaces, so each goods row is matched as one space-separated string.
        assertTrue(api(activity).printReceipt(receipt))
        assertEquals("中关村书店", printer.lines[0])
        assertTrue(printer.lines.contains("订单编号： T0001"))
        assertTrue(printer.lines.contains("书号：G015"))
        assertTrue(printer.lines.contains("红楼梦 45.00 2 90.00"))
        assertTrue(printer.lines.contains("唐诗三百首 22.00 1 22.00"))
        assertTrue(printer.lines.contains("合计： 3"))
        assertFalse(api(activity).printReceipt("not json"))
    }

    @Test
    fun aCameraQrCodeReachesThePagesScanCallback() {
        val activity = openWebPos()
        api(activity).scanQRCode("onQr")
        // The scan screen's start request is built into a real QRScanCodeActivity, and its result
        // is fed back by hand.
        val request = shadowOf(activity).nextStartedActivityForResult
        val scanScreen = launch<QRScanCodeActivity>(request.intent)
        scanScreen.handleResult(Result("9787020002207", null, null, BarcodeFormat.QR_CODE))
        assertTrue(scanScreen.isFinishing)
        shadowOf(activity).receiveResult(request.intent, shadowOf(scanScreen).resultCode, shadowOf(scanScreen).resultIntent)
        // The code reaches the page as a call to the named callback, with the code as a quoted
        // string.
        assertEquals("onQr(\"9787020002207\")", lastCall(activity))
    }

    @Test
    fun aSunmiLaserScanReachesThePagesLaserCallback() {
        config.parentFile.mkdirs()
        config.writeText("""{"platform":"SUNMI","url":""}""")
        val activity = openWebPos()
        // With a code set, the scanner's scan() broadcasts it under ACTION_DATA_CODE_RECEIVED.
        scanner.code = "6901234567892"
        api(activity).startLaserScan("onLaser")
        assertEquals("onLaser(\"6901234567892\")", lastCall(activity))
        // A second scan must leave exactly one receiver registered for that broadcast.
        api(activity).startLaserScan("onLaser")
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .count { it.intentFilter.hasAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED") })
    }

    @Test
    fun aPickedOrTakenPhotoReachesThePageAsBase64() {
        val controller = openWebPosController()
        val activity = controller.get()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val photo = File(Environment.getExternalStorageDirectory(), "picked.png")
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it) }

        api(activity).clientGetPhotoInBase64("onPicked")
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals("image/*", album.intent.type)
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val picked = lastCall(activity)
        assertTrue(picked.startsWith("onPicked(\""))
        // The prefix onPicked(" is 10 characters and the closing ") is 2, so the substring is the
        // Base64 payload, which must decode to bytes.
        assertTrue(Base64.decode(picked.substring(10, picked.length - 2), Base64.NO_WRAP).isNotEmpty())

        // The Downloads provider of newer Android versions names the file by its path.
        val downloads = "com.android.providers.downloads.documents"
        // DocumentsContract.isDocumentUri requires the authority to belong to a PROVIDER_INTERFACE
        // provider, so this makes the Downloads Uri below a document Uri.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(DocumentsContract.PROVIDER_INTERFACE),
            ResolveInfo().apply { providerInfo = ProviderInfo().apply { authority = downloads } })
        api(activity).clientGetPhotoInBase64("onDownloaded")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(DocumentsContract.buildDocumentUri(downloads, "raw:" + photo.path)))
        // lastCall would return the earlier onPicked script at once, so this waits for the new
        // callback's prefix.
        waitUntil("the downloaded photo") { page(activity).lastEvaluatedJavascript.startsWith("onDownloaded(\"") }

        api(activity).clientTakePhotoInBase64("onTaken")
        val camera = shadowOf(activity).nextStartedActivityForResult
        val target = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("cn.com.dratevik.bookcheckoutcounter.fileprovider", target.authority)
        // The screen is recreated, as on a rotation, while the camera app is open.
        page(activity).pushEntryToHistory(page(activity).lastLoadedUrl)
        // cameraSavePath belongs to the class, so the path chosen before recreation must survive
        // it.
        val cameraFile = WebViewActivity.cameraSavePath
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val recreated = controller.recreate().get()
        assertEquals("http://www.bookcounter.example:8066", (recreated.findViewById<LinearLayout>(R.id.ll_content).getChildAt(0) as DWebView).url)
        assertEquals(cameraFile, WebViewActivity.cameraSavePath)
        photo.copyTo(cameraFile, overwrite = true)
        // With EXTRA_OUTPUT set, a camera app may return no data Intent, so the photo must come
        // from the saved file.
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null)
        waitUntil("the taken photo") { page(recreated).lastEvaluatedJavascript?.startsWith("onTaken(\"") == true }
    }
}
