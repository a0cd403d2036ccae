package com.iot.codescanner;

import androidx.annotation.NonNull;

import com.google.zxing.Result;

/**
 * Receives each code the scanner decodes, on the thread that delivers the camera frames.
 */
public interface DecodeCallback {
    void onDecoded(@NonNull Result result);
}
