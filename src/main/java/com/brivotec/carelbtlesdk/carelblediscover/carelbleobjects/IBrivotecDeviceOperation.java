/*
 * Declares the operations a caller runs on a BrivotecBLEDevice for one controller model. They are
 * register reads and writes that wait up to a timeout, and decoding of downloaded log data into
 * CSV text or JSON. Device calls pair an Integer status with their result, or with Void when
 * nothing is read back. They declare InterruptedException, which every caller must handle.
 */
package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

import java.util.BitSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The operations of one controller model (register map and log layout). Each returns a status
 * code paired with the value read, or null.
 */
public interface IBrivotecDeviceOperation {

    /**
     * Unlike the device calls, its status is a Boolean, paired with the text built from data; the
     * result depends on bitSet, idx_row and skip_samples as well as on the header.
     */
    Pair<Boolean, String> extractCSV(BrivotecBLEStatusListener brivotecBLEStatusListener,
                                     JSONArray jsonArray,
                                     BrivotecBLELogHeader brivotecBLELogHeader,
                                     BitSet bitSet,
                                     Byte[] data,
                                     int idx_row,
                                     int skip_samples);

    JSONArray decodeEventLog(BrivotecBLELogHeader log_header, BrivotecBLELog log_content);

    Pair<Integer, Float> getTemperature(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException;

    Pair<Integer, Void> setSetpoint(BrivotecBLEDevice brivotecBLEDevice, float setpoint, int timeout) throws InterruptedException;

    Pair<Integer, Float> getSetpoint(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException;

    Pair<Integer, Void> refreshEEPROM(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException;

    Pair<Integer, Void> setTimezone(BrivotecBLEDevice brivotecBLEDevice, String posix_tz, int timeout) throws InterruptedException;

    Pair<Integer, String> getTimezone(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException;

    Pair<Integer, Void> setTimestamp(BrivotecBLEDevice brivotecBLEDevice, int timestamp, int timeout) throws InterruptedException;

    Pair<Integer, Integer> getTimestamp(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException;

    Pair<Integer, Void> resetLogs(BrivotecBLEDevice brivotecBLEDevice, int timeout) throws InterruptedException;

    /**
     * Writes the header's fields into jo, which the caller supplies and keeps.
     */
    void setBrivotecBLELogHeaderJson(JSONObject jo, BrivotecBLELogHeader brivotecBLELog);

    void setBrivotecBLELogEventHeaderJson(JSONObject jo, BrivotecBLELogHeader brivotecBLELog);
}
