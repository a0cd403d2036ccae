package com.zendeto.androidlelibrary.sdk.callback;

import com.zendeto.androidlelibrary.sdk.model.DeviceModel;

/**
 * Receives the server's DeviceModel answer.
 */
public interface WSDeviceCallback extends WSCallback {

    void onSuccess(DeviceModel result);
}
