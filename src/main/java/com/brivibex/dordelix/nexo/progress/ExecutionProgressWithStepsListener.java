/*
 * Receives execution progress, as DeviceTransferProgressInfo or a plain float, together with the
 * total number of steps.
 */
package com.brivibex.dordelix.nexo.progress;

import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;

public interface ExecutionProgressWithStepsListener {

    void onExecutionProgress(int totalSteps, DeviceTransferProgressInfo progressInfo);

    void onExecutionProgress(int totalSteps, float value);

}
