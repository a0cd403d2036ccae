/*
 * Callback that receives each DeviceTransferProgressInfo computed for a device transfer.
 */
package com.brivibex.dordelix.nexo.progress;

import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;

public interface DeviceTransferProgressListener {

    void onProgress(DeviceTransferProgressInfo progressInfo);

}
