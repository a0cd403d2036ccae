/*
 * Mutable record handed to WSUploadCallback onSuccess and onFailure; every field stays zero or
 * null until its setter runs. The upload fields have getters and setters, while the download
 * fields have setters only and no getters in this class.
 */
package com.zendeto.androidlelibrary.sdk.model;

/**
 * Timing, size and failure reason of one uploaded item and of its earlier download from the
 * device. Times are epoch milliseconds.
 */
public class UploadStatusModel {

    private String macAddress;
    /**
     * Upload duration is finish minus start: a start of 1000 and a finish of 3500 give 2500 ms.
     * Nothing checks that finish follows start.
     */
    private long uploadStartTime;
    private long uploadFinishTime;
    /**
     * An int, unlike the long download length below.
     */
    private int uploadDataLength;
    /**
     * Stays null unless a reason is set.
     */
    private String uploadFailureReason;
    private long downloadStartTime;
    private long downloadFinishTime;
    /**
     * Set independently of downloadRecordCount; nothing here ties one to the other.
     */
    private long downloadDataLength;
    private long downloadRecordCount;
    private String downloadFailureReason;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(long uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public long getUploadFinishTime() {
        return uploadFinishTime;
    }

    public void setUploadFinishTime(long uploadFinishTime) {
        this.uploadFinishTime = uploadFinishTime;
    }

    public int getUploadDataLength() {
        return uploadDataLength;
    }

    public void setUploadDataLength(int uploadDataLength) {
        this.uploadDataLength = uploadDataLength;
    }

    public String getUploadFailureReason() {
        return uploadFailureReason;
    }

    public void setUploadFailureReason(String uploadFailureReason) {
        this.uploadFailureReason = uploadFailureReason;
    }

    public void setDownloadStartTime(long downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public void setDownloadFinishTime(long downloadFinishTime) {
        this.downloadFinishTime = downloadFinishTime;
    }

    public void setDownloadDataLength(long downloadDataLength) {
        this.downloadDataLength = downloadDataLength;
    }

    public void setDownloadRecordCount(long downloadRecordCount) {
        this.downloadRecordCount = downloadRecordCount;
    }

    public void setDownloadFailureReason(String downloadFailureReason) {
        this.downloadFailureReason = downloadFailureReason;
    }
}
