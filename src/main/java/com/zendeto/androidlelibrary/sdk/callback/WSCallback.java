package com.zendeto.androidlelibrary.sdk.callback;

/**
 * Failure side shared by every SmartServerAPI callback: a message, the HTTP status (0 when no
 * answer came back) and the exception.
 */
public interface WSCallback {

    void onFailure(String message, int statusCode, Exception exception);
}
