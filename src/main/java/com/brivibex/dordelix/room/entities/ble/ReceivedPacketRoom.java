/*
 * Stores one received packet: its procedure code, an int id, the data text, an insert index, the
 * identifier it belongs to and when it was logged. The constructor fills all of these except
 * packetId and formats logTime into a UTC "yyyy-MM-dd HH:mm:ss" string. The other methods read or
 * replace single fields.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ReceivedPacketRoom {
    /**
     * A separate Long key from the int id; the constructor does not set it, so it is null until
     * setPacketId.
     */
    private Long packetId;

    private int procedureCode;

    private int id;

    private String data;

    /**
     * Kept exactly as passed in; this class does no range check on it.
     */
    private int insertIndex;

    private Long logTime;

    private String date;

    private String nexoIdentifier;

    public ReceivedPacketRoom(int procedureCode, int id, String data, int insertIndex, Long logTime, String nexoIdentifier) {
        this.procedureCode = procedureCode;
        this.id = id;
        this.data = data;
        this.insertIndex = insertIndex;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Epoch milliseconds shown in UTC, so 1000 gives "1970-01-01 00:00:01"; a null logTime
        // throws IllegalArgumentException before nexoIdentifier is set.
        this.date = formatter.format(logTime);
        this.nexoIdentifier = nexoIdentifier;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public int getId() {
        return id;
    }

    public int getInsertIndex() {
        return insertIndex;
    }

    public Long getLogTime() {
        return logTime;
    }

    public String getNexoIdentifier() {
        return nexoIdentifier;
    }

    public Long getPacketId() {
        return packetId;
    }

    public int getProcedureCode() {
        return procedureCode;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertIndex(int insertIndex) {
        this.insertIndex = insertIndex;
    }

    public void setLogTime(Long logTime) {
        this.logTime = logTime;
    }

    public void setNexoIdentifier(String nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public void setPacketId(Long packetId) {
        this.packetId = packetId;
    }

    public void setProcedureCode(int procedureCode) {
        this.procedureCode = procedureCode;
    }
}
