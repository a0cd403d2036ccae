package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.model.HttpModel;

/**
 * Receives a text (JSON) answer.
 */
public interface WSStringCallback extends WSCallback {

    void onSuccess(HttpModel result);
}
