package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.sdk.model.CoolerModel;

/**
 * Receives the server's CoolerModel answer.
 */
public interface WSCoolerCallback extends WSCallback {

    void onSuccess(CoolerModel result);
}
