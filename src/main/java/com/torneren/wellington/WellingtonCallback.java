package com.torneren.wellington;

import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.dravalix.scs.scscommunicationsdk.SCSProcessingEvent;

/**
 * Receives connection progress and data events for the Wellington cooler tied to a SmartDevice;
 * each call names that SmartDevice.
 */
public interface WellingtonCallback {
    /**
     *  To notify the status change of Wellington connection
     * @param smartDevice -> SmartDevice Related to which Wellington will exchange data
     * @param isConnect -> if the Wellington is Connected or not connected
     * @param isConnectionCompleted -> if the connection process is completly done or still in process
     * @param isSuccess -> If the process been successfully performed or not
     */
    void onConnectionStateChanged(SmartDevice smartDevice, boolean isConnect, boolean isConnectionCompleted, boolean isSuccess);

    /**
     *
     * @param smartDevice -> SmartDevice Related to which Wellington exchanged data
     * @param type -> What change is happened for SmartDevice
     * @param message -> Some message related to that event
     */
    void onWellingtonCoolerMessage(SmartDevice smartDevice, SCSProcessingEvent type, final String message);
}
