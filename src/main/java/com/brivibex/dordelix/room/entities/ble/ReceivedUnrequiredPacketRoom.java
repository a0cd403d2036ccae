/*
 * Keeps one packet entry with its procedure code, int id, data text and identifier, plus the log
 * time as epoch milliseconds and as a UTC "yyyy-MM-dd HH:mm:ss" string derived in the constructor.
 * The constructor leaves packetId for setPacketId. Every method besides the constructor only reads
 * or writes a single field.
 */
package com.brivibex.dordelix.room.entities.ble;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class ReceivedUnrequiredPacketRoom {
    /**
     * Null after construction, and distinct from the int id.
     */
    private Long packetId;

    private int procedureCode;

    private int id;

    private String data;

    private Long logTime;

    private String date;

    private String nexoIdentifier;

    public ReceivedUnrequiredPacketRoom(int procedureCode, int id, String data, Long logTime, String nexoIdentifier) {
        this.procedureCode = procedureCode;
        this.id = id;
        this.data = data;
        this.logTime = logTime;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats in UTC, so 90061000 ms reads "1970-01-02 01:01:01"; a null logTime makes the
        // constructor throw IllegalArgumentException.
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

    /**
     * date keeps the text made from the constructor's logTime.
     */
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
