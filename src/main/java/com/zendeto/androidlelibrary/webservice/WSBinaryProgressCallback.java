package com.zendeto.androidlelibrary.webservice;

import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.callback.WSCallback;

/**
 * Older progress form: onProgress gives the items done and the total, and onSuccess comes once,
 * after the last item. SmartServerAPI.uploadData(String, WSBinaryProgressCallback) reports this way.
 */
public interface WSBinaryProgressCallback extends WSCallback {

    void onProgress(int progress, int max, String message);

    void onSuccess(HttpModel result);
}
