package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.model.HttpModel;

/**
 * Receives a binary answer (HttpModel.getPostBinary).
 */
public interface WSBinaryCallback extends WSCallback {

    void onSuccess(HttpModel result);
}
