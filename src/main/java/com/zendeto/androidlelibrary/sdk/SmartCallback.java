/*
 * Declares the listener methods for smart device work: record and image download progress and
 * results, connection and disconnection, RSSI updates, firmware number, event erase, image
 * deletion, image sequence tables and remote command runs. The interface has no default methods,
 * so every implementer must provide all of them.
 */
package com.zendeto.androidlelibrary.sdk;

import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SmartCallback {

    void onDataProgress(int nRecordsDownladed, int TotalRecord);

    void onDataDownloaded(boolean status, ArrayList<BLETagModel> bleTagModels);

    void onUpdate(String message);

    void onLogUpdate(String message);

    void onUpdateRssi(int rssi, int averageRssi, String DeviceMAc);

    void onDeviceDisconnected(SmartDevice smartDevice);

    void onDeviceConnected(SmartDevice smartDevice);

    void onEraseAllEvents(boolean isSuccess);

    void onUpdateFirmwareNumber(String firmwareNumber);

    /**
     * The final modifiers on the last two parameters do not bind implementers, who may declare
     * them without final.
     */
    void onImageDownload(ByteArrayOutputStream outputStream, Boolean isFailed, int imageId, final int imageRedingProgressBarPosition, final int imageUploadTotalCount);

    void onImageDeleted(boolean isSuccess);

    void onImageSequenceTableDownloaded(boolean isSuccess, JSONArray imageSequencesfromFile);

    void onRemoteCommandsExecutionFinished(int totalCommands, String message);

    void onRemoteCommandsExecutionProcess(JSONObject deviceCommand, int executed, int total);
}
