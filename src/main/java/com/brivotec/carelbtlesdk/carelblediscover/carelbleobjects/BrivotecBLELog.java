package com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects;

/**
 * A stretch of log memory read from the device.
 */
public class BrivotecBLELog {

    private Byte[] log;

    public Byte[] getLog() {
        return log;
    }

    public void setLog(Byte[] log) {
        this.log = log;
    }
}
