/*
 * Declares the events an InsigmaSmartDevice session reports to its listener. It has no state or
 * logic, and all twenty-one methods are abstract, so an implementer must supply every one, even
 * for paths it never uses.
 */
package com.zendeto.androidlelibrary.ifsa.callback;

import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Listener for an InsigmaSmartDevice session: connection, RSSI, event download (whole or
 * partial, with the raw upload bytes), erase, images, remote commands and the two firmware
 * update paths (direct DFU and STM DFU).
 */
public interface SmartCallback {

    void onDeviceConnected(SmartDevice smartDevice);

    void onDeviceDisconnected(SmartDevice smartDevice);

    void onUpdate(String message);

    void onLogUpdate(String message);

    void onUpdateRssi(int percentage, int rssi, double distance, String proximity);

    void onUpdateFirmwareNumber(String firmwareNumber);

    void onDataProgress(int current, int total);

    /**
     * Hands over the decoded records together with the raw bytes they came from.
     */
    void onDataDownloaded(boolean isSuccess, ArrayList<BLETagModel> bleTagModels, byte[] rawData);

    /**
     * Unlike onDataDownloaded, this carries an isFinished flag, so a listener can tell whether
     * more partial results follow.
     */
    void onPartialDataDownloaded(boolean isSuccess, ArrayList<BLETagModel> bleTagModels, byte[] rawData, boolean isFinished);

    void onEraseAllEvents(boolean isSuccess);

    void onImageSequenceTableDownloaded(boolean isSuccess, JSONArray imageSequences);

    void onImageDownloadProgress(SmartDevice smartDevice, int progress, int sizeOfImage, int percentage);

    void onImageDownloadCompleted(SmartDevice smartDevice, boolean isSuccess, ByteArrayOutputStream imageRawData);

    void onImageDeleted(boolean isSuccess);

    /**
     * Reports both a result flag and an Exception, so a failure can carry its cause alongside
     * isSuccess.
     */
    void onPerformRemoteCommandExecutionFinished(boolean isSuccess, byte[] data, Exception exception);

    void onDevicePutInDFU(boolean isSuccess, SmartDevice smartDevice);

    /**
     * Gives total, sent and remaining page counts separately.
     */
    void onDirectDFUProgress(int totalPages, int sentPages, int remainingPages);

    void onDirectDFUSuccess();

    void onDirectDFUFailed(String message);

    void onSTMDFUProgress(int offset, int totalSize);

    void onSTMDFUCompleted(boolean isSuccess, String message);
}
