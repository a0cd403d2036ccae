package com.melreTia.frigoglass.barcode;

/**
 * How the Inigma SDK hands control back to a barcode screen after it saved a licence: startScan
 * when the licence was stored, onError when storing it failed.
 */
public interface BarcodeCallback {

    void startScan();

    void onError();
}
