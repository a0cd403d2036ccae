package com.brivotec.carelbtlesdk.carelblediscover;

/**
 * Receives a complete Modbus answer frame gathered from the RX notifications.
 */
public interface BrivotecBLERWListener {

    void onRXChanged(byte[] answer) throws InterruptedException;
}
