/*
 * Receives execution progress either as a DeviceTransferProgressInfo or as a plain float value.
 */
package com.brivibex.dordelix.nexo.progress;

import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;

public interface ExecutionProgressListener {

    void onExecutionProgress(DeviceTransferProgressInfo progressInfo);

    void onExecutionProgress(float value);

}
