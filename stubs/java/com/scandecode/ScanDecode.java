// Device stand-in for the SBT scanner SDK (a vendor jar, not served; the laser is hardware). While
// a scan is started, a code that the laser reads (decoded) goes to the registered listener.
package com.scandecode;

import android.content.Context;

import com.scandecode.inf.ScanInterface;

public class ScanDecode implements ScanInterface {
    private static ScanDecode current;
    private OnScanListener listener;
    private boolean scanning;

    public ScanDecode(Context context) {
        current = this;
    }

    @Override
    public void initService(String open) {
    }

    @Override
    public void getBarCode(OnScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void starScan() {
        scanning = true;
    }

    @Override
    public void stopScan() {
        scanning = false;
    }

    /** The laser read a code: it reaches the listener only while a scan is started. */
    public static void decoded(String code) {
        if (current != null && current.scanning && current.listener != null) {
            current.scanning = false;
            current.listener.getBarcode(code);
        }
    }
}
