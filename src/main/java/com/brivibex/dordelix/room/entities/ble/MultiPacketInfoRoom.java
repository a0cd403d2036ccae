/*
 * Holds packet counts for one procedure code and identifier: an int id, the procedure code, a
 * received count and a total count, and the log time. The constructor sets everything except
 * infoId and turns logTime into a UTC "yyyy-MM-dd HH:mm:ss" string. Each of the other methods just
 * reads or replaces one field.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MultiPacketInfoRoom {
    /**
     * A separate Long key beside the int id; the constructor leaves it null until setInfoId.
     */
    private Long infoId;

    /**
     * Set from the constructor argument and kept apart from infoId.
     */
    private int id;

    private int procedureCode;

    private int receivedPacketsNumber;

    /**
     * Stored as given, with no comparison against receivedPacketsNumber.
     */
    private int totalPacketsNumber;

    private Long logTime;

    private String date;

    private String nexoIdentifier;

    public MultiPacketInfoRoom(int id, int procedureCode, int receivedPacketsNumber, int totalPacketsNumber, Long logTime, String nexoIdentifier) {
        this.id = id;
        this.procedureCode = procedureCode;
        this.receivedPacketsNumber = receivedPacketsNumber;
        this.totalPacketsNumber = totalPacketsNumber;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Epoch milliseconds formatted in UTC, so 0 gives "1970-01-01 00:00:00"; a null logTime
        // throws IllegalArgumentException.
        this.date = formatter.format(logTime);
        this.nexoIdentifier = nexoIdentifier;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public Long getInfoId() {
        return infoId;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public int getProcedureCode() {
        return procedureCode;
    }

    public int getReceivedPacketsNumber() {
        return receivedPacketsNumber;
    }

    public int getTotalPacketsNumber() {
        return totalPacketsNumber;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfoId(Long infoId) {
        this.infoId = infoId;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setNexoIdentifier(String nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setProcedureCode(int procedureCode) {
        this.procedureCode = procedureCode;
    }

    public void setReceivedPacketsNumber(int receivedPacketsNumber) {
        this.receivedPacketsNumber = receivedPacketsNumber;
    }

    public void setTotalPacketsNumber(int totalPacketsNumber) {
        this.totalPacketsNumber = totalPacketsNumber;
    }
}
