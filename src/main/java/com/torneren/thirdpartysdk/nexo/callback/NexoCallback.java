package com.torneren.thirdpartysdk.nexo.callback;

import com.brivibex.dordelix.sdk.api.NexoError;
import com.zendeto.androidlelibrary.ble.SmartDevice;

/**
 * Callback interface for communicating {@link com.torneren.thirdpartysdk.nexo.NexoUtils} results to the application.
 */
public interface NexoCallback {
    /**
     * progress is the SDK's fraction times 100, truncated to an int.
     */
    void onNexoProgress(SmartDevice smartDevice, int progress);

    /**
     * deviceData may be null; hasNewData is false when it is null or unparsable.
     */
    void onNexoLoadComplete(SmartDevice smartDevice, String deviceData, boolean hasNewData);

    void onNexoLoadError(SmartDevice smartDevice, NexoError nexoError);

}
