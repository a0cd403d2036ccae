package com.zendeto.androidlelibrary.ble;

import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Events of a SmartDeviceManager connection. SmartDeviceManager calls the forms that carry the
 * SmartDevice first; each of them hands on to the older form without it, so a screen can implement
 * either generation.
 */
public interface SmartDeviceCallback {

    void onConnect(SmartDevice device);

    void onDisconnect(SmartDevice device);

    void onConnectStateChange(SmartDevice device, String message, Boolean failure);

    default void onUpdate(SmartDevice device, String message) {
        onUpdate(message);
    }

    default void onData(SmartDevice device, Commands command, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
        onData(command, dataList, rawData);
    }

    default void onCommandData(SmartDevice device, ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        onCommandData(listData, rawData);
    }

    default void onDataProgress(SmartDevice device, int current, int total) {
        onDataProgress(current, total);
    }

    default void onUpdateRssi(SmartDevice device, int rssi, int status, double accuracy, String proximity) {
        onUpdateRssi(rssi, status, proximity);
    }

    default void onImageDownloadProgress(SmartDevice device, int packetId, int packetCount) {
        onImageDownload(null, false, packetId, packetCount);
    }

    /** The older form has no packet numbers at the end; it gets the whole image as one packet. */
    default void onImageDownloadCompleted(SmartDevice device, boolean success, ByteArrayOutputStream rawData) {
        onImageDownload(rawData, success, 1, 1);
    }

    default void onUpdate(String message) {
    }

    default void onData(Commands command, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
    }

    default void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
    }

    default void onDataProgress(int current, int total) {
    }

    default void onUpdateRssi(int rssi, int status, String proximity) {
    }

    default void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {
    }
}
