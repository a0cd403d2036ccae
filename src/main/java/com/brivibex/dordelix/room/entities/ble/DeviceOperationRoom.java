/*
 * Captures one logged device operation: an identifier, device info text, the operation and its
 * cause, plus the log time. The constructor fills every field except id and derives a UTC
 * "yyyy-MM-dd HH:mm:ss" string from the log time. All other methods only read or replace single
 * fields, so date and logTime are not brought back in line after construction.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceOperationRoom {
    /**
     * Left null by the constructor; only setId fills it.
     */
    private Long id;

    private String nexoIdentifier;

    private String nexoDeviceInfo;

    private String nexoDeviceOperation;

    private String operationCause;

    private Long logTime;

    private String date;

    public DeviceOperationRoom(String nexoIdentifier, String nexoDeviceInfo, String nexoDeviceOperation, String operationCause, Long logTime) {
        this.nexoIdentifier = nexoIdentifier;
        this.nexoDeviceInfo = nexoDeviceInfo;
        this.nexoDeviceOperation = nexoDeviceOperation;
        this.operationCause = operationCause;
        this.logTime = logTime;
        // A new formatter set to UTC for each object, so 90061000 ms yields "1970-01-02 01:01:01"
        // in any device zone; a null logTime makes format throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.date = formatter.format(logTime);
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getNexoDeviceInfo() {
        return nexoDeviceInfo;
    }

    public String getNexoDeviceOperation() {
        return nexoDeviceOperation;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public String getOperationCause() {
        return operationCause;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Does not touch date.
     */
    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setNexoDeviceInfo(String nexoDeviceInfo) {
        this.nexoDeviceInfo = nexoDeviceInfo;
    }

    public void setNexoDeviceOperation(String nexoDeviceOperation) {
        this.nexoDeviceOperation = nexoDeviceOperation;
    }

    public void setNexoIdentifier(String nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setOperationCause(String operationCause) {
        this.operationCause = operationCause;
    }
}
