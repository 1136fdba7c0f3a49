package com.sunmi.scanner;

/** The Sunmi scanner service, with the member the app calls. */
interface IScanInterface {
    void scan();
}
