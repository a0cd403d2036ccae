package com.zendeto.androidlelibrary.sdk.webservice;

/**
 * Where SmartServerAPI.uploadDataUploadDownloadLog posts the upload/download log rows (form
 * fields bdToken, userName, gwMac and data, a JSON array of one log row).
 */
public final class WSDataUploadDownloadLogStatus {

    private WSDataUploadDownloadLogStatus() {
    }

    public static final String getURL() {
        return "Controllers/mobilev2/info/dataUploadDownloadLog";
    }
}
