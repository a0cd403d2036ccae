/*
 * Three outcomes of a controller load, each tagged with the SmartDevice it concerns: progress
 * updates, completion with the device data text and whether it is new, or an error.
 */
package com.torneren.thirdpartysdk.nexo.callback;

import com.dordelix.sdk.exception.DordelixBleError;
import com.zendeto.androidlelibrary.ble.SmartDevice;

/**
 * Callback interface for communicating {@link com.torneren.thirdpartysdk.nexo.DordelixUtils} results to the application.
 */
public interface DordelixInternalCallback {

    void onDordelixProgress(SmartDevice smartDevice, int percent, String message);

    void onDordelixLoadComplete(SmartDevice smartDevice, String deviceData, boolean hasNewData);

    void onDordelixLoadError(SmartDevice smartDevice, DordelixBleError error);
}
