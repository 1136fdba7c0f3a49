// Device stand-in for the SBT scanner SDK (a vendor jar, not served): the members this app calls.
package com.scandecode.inf;

public interface ScanInterface {
    void initService(String open);

    void getBarCode(OnScanListener listener);

    void starScan();

    void stopScan();

    interface OnScanListener {
        void getBarcode(String code);

        void getBarcodeByte(byte[] bytes);
    }
}
