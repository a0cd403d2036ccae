package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.model.HttpModel;

/**
 * A text answer after a run of requests; onProgress gives the rows still to send and a message.
 */
public interface WSStringProgressCallback extends WSCallback {

    void onProgress(long remaining, String message);

    void onSuccess(HttpModel result);
}
