/*
 * Adapts the ifsa device session to the sdk SmartCallback. The constructor builds the ifsa
 * InsigmaSmartDevice around an anonymous ifsa callback, and that callback forwards each event
 * after reordering or dropping some of its arguments. The public methods pass commands straight
 * through to the wrapped session. The adapter keeps one piece of state, the last image progress
 * pair, so that the completion call can repeat it.
 */
package com.zendeto.androidlelibrary.sdk;

import android.content.Context;

import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The SDK's device session as the sample app calls it: the ifsa InsigmaSmartDevice, connecting
 * with the device's own password and reporting to an sdk SmartCallback. Image progress and
 * completion arrive as onImageDownload (packet index 0 and count 0 on failure); the firmware
 * update and partial download callbacks have no counterpart there and are not passed on.
 */
public final class InsigmaSmartDevice {

    /**
     * Every public method delegates to this session; the wrapper keeps no command state of its
     * own.
     */
    private final com.zendeto.androidlelibrary.ifsa.InsigmaSmartDevice device;

    /**
     * smartCallback must not be null: each forwarding method dereferences it without a check, so a
     * null would throw on the first event rather than here.
     */
    public InsigmaSmartDevice(Context context, SmartDevice smartDevice, final SmartCallback smartCallback) {
        device = new com.zendeto.androidlelibrary.ifsa.InsigmaSmartDevice(context, smartDevice, new com.zendeto.androidlelibrary.ifsa.callback.SmartCallback() {
            // Last progress index and image size seen; both start at 0, so a successful completion
            // with no earlier progress reports 0 of 0 at 100.
            private int lastPacket;
            private int packetCount;

            public void onDeviceConnected(SmartDevice smartDevice) { smartCallback.onDeviceConnected(smartDevice); }
            public void onDeviceDisconnected(SmartDevice smartDevice) { smartCallback.onDeviceDisconnected(smartDevice); }
            public void onUpdate(String message) { smartCallback.onUpdate(message); }
            public void onLogUpdate(String message) { smartCallback.onLogUpdate(message); }
            // The ifsa order is percentage then rssi; the sdk call takes rssi first, and the
            // distance is not passed on.
            public void onUpdateRssi(int percentage, int rssi, double distance, String proximity) { smartCallback.onUpdateRssi(rssi, percentage, proximity); }
            public void onUpdateFirmwareNumber(String firmwareNumber) { smartCallback.onUpdateFirmwareNumber(firmwareNumber); }
            public void onDataProgress(int current, int total) { smartCallback.onDataProgress(current, total); }
            // Only the parsed models go on; rawData is discarded.
            public void onDataDownloaded(boolean isSuccess, ArrayList<BLETagModel> bleTagModels, byte[] rawData) { smartCallback.onDataDownloaded(isSuccess, bleTagModels); }
            // Partial batches end here, so the sdk side sees event data only through
            // onDataProgress and the final onDataDownloaded.
            public void onPartialDataDownloaded(boolean isSuccess, ArrayList<BLETagModel> bleTagModels, byte[] rawData, boolean isFinished) { }
            public void onEraseAllEvents(boolean isSuccess) { smartCallback.onEraseAllEvents(isSuccess); }
            public void onImageSequenceTableDownloaded(boolean isSuccess, JSONArray imageSequences) { smartCallback.onImageSequenceTableDownloaded(isSuccess, imageSequences); }

            // Progress calls carry a null stream and false; the same values are saved for the
            // completion call.
            public void onImageDownloadProgress(SmartDevice smartDevice, int progress, int sizeOfImage, int percentage) {
                lastPacket = progress;
                packetCount = sizeOfImage;
                smartCallback.onImageDownload(null, false, progress, sizeOfImage, percentage);
            }

            public void onImageDownloadCompleted(SmartDevice smartDevice, boolean isSuccess, ByteArrayOutputStream imageRawData) {
                if (isSuccess) {
                    // Example: after progress 37 with size 40, success reports packet 37 of 40 at
                    // 100 percent.
                    smartCallback.onImageDownload(imageRawData, true, lastPacket, packetCount, 100);
                } else {
                    smartCallback.onImageDownload(imageRawData, true, 0, 0, 0);
                }
            }

            public void onImageDeleted(boolean isSuccess) { smartCallback.onImageDeleted(isSuccess); }

            public void onPerformRemoteCommandExecutionFinished(boolean isSuccess, byte[] data, Exception exception) {
                // Status becomes 1 or 0; the message is the exception's getMessage, which may
                // itself be null, or an empty string when there is no exception; data is dropped.
                smartCallback.onRemoteCommandsExecutionFinished(isSuccess ? 1 : 0, exception != null ? exception.getMessage() : "");
            }

            public void onDevicePutInDFU(boolean isSuccess, SmartDevice smartDevice) { }
            public void onDirectDFUProgress(int totalPages, int sentPages, int remainingPages) { }
            public void onDirectDFUSuccess() { }
            public void onDirectDFUFailed(String message) { }
            public void onSTMDFUProgress(int offset, int totalSize) { }
            public void onSTMDFUCompleted(boolean isSuccess, String message) { }
        });
    }

    public void connectDevice() {
        // The password is read at call time, not at construction.
        device.connectDevice(device.getSmartDevice().getPassword());
    }

    public boolean isDisconnected() {
        return device.isDisconnected();
    }

    public boolean isEventDataAvailable() {
        return device.isEventDataAvailable();
    }

    public boolean isImageDataAvailable() {
        return device.isImageDataAvailable();
    }

    public void downloadData() {
        device.downloadData();
    }

    public void eraseAllEvents() {
        device.eraseAllEvents();
    }

    public void getImageSequenceTable() {
        device.getImageSequenceTable();
    }

    /**
     * imageSeqNumber is passed on without a range check.
     */
    public void downloadImageDataForSequence(int imageSeqNumber) {
        device.downloadImageDataForSequence(imageSeqNumber);
    }

    public void deleteImageDataForSequence(int imageSeqNumber) {
        device.deleteImageDataForSequence(imageSeqNumber);
    }

    /**
     * Teardown is delegated; this wrapper has nothing else to release.
     */
    public void onDestroy() {
        device.onDestroy();
    }
}
