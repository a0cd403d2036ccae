package com.iot.codescanner;

/**
 * What the scanner does after a code is decoded. SINGLE stops decoding after the first code until
 * the preview is started again.
 */
public enum ScanMode {
    SINGLE
}
