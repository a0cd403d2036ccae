/*
 * Holds the state of one command exchange on a connection. The request and its Commands value are
 * fixed at construction, while the reply handling updates the counters through the setters. The
 * counters start at zero and success at false. The byte stream and the record list are final and
 * created once, so replies are appended to the instances the getters return rather than replacing
 * them. A new command needs a new instance, because nothing here resets the collected state.
 */
package com.zendeto.androidlelibrary.ble;

import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The command in flight on a SmartDeviceManager connection and what its replies have brought so
 * far: the acknowledgement (success, responseIndex), the announced record or packet counts, and the
 * collected bytes and records.
 */
public final class CommandData {
    private final Commands command;
    private final byte[] requestData;
    private boolean success = false;
    private int responseIndex = 0;
    private int count = 0;
    private int totalCount = 0;
    private int packetId = 0;
    private int packetCount = 0;
    private int totalBytes = 0;
    /**
     * Reply bytes are written into this stream through getRawData. Every call hands out the same
     * instance, so whatever one holder writes is seen by all the others.
     */
    private final ByteArrayOutputStream rawData = new ByteArrayOutputStream();
    /**
     * Parsed records are added through getDataList. Like rawData, this list lives as long as the
     * command.
     */
    private final ArrayList<BLETagModel> dataList = new ArrayList<>();

    /**
     * @param requestData the bytes written to the device: the opcode followed by the payload
     */
    public CommandData(Commands command, byte[] requestData) {
        this.command = command;
        // The array is kept as passed. A caller that changes it afterwards changes what
        // getRequestData returns.
        this.requestData = requestData;
    }

    public Commands getCommand() {
        return command;
    }

    public byte[] getRequestData() {
        return requestData;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getResponseIndex() {
        return responseIndex;
    }

    public void setResponseIndex(int responseIndex) {
        this.responseIndex = responseIndex;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public int getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(int packetCount) {
        this.packetCount = packetCount;
    }

    public int getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(int totalBytes) {
        this.totalBytes = totalBytes;
    }

    public ByteArrayOutputStream getRawData() {
        return rawData;
    }

    public ArrayList<BLETagModel> getDataList() {
        return dataList;
    }
}
