package com.iot.codescanner;

import androidx.annotation.NonNull;

/**
 * Receives the error that stops the scanner, for example a camera that cannot be opened.
 */
public interface ErrorCallback {
    void onError(@NonNull Exception error);
}
