/*
 * Opens the camera as a full-screen scanner and, on the first decoded code, answers its text as
 * RESULT_OK and closes. The camera runs only between onResume and onPause, and the handler is set
 * again on each resume before the camera starts.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Scans a QR code with the camera and answers its text in the "data" extra.
 */
class QRScanCodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {
    private var scannerView: ZXingScannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        scannerView = ZXingScannerView(this)
        setContentView(scannerView)
    }

    override fun onResume() {
        super.onResume()
        scannerView?.setResultHandler(this)
        scannerView?.startCamera()
    }

    override fun onPause() {
        super.onPause()
        scannerView?.stopCamera()
    }

    override fun handleResult(result: Result) {
        setResult(RESULT_OK, Intent().putExtra("data", result.text))
        finish()
    }
}
