package com.brivotec.carelbtlesdk.carelblediscover;

/**
 * Receives the value of a characteristic read (password and key feedback).
 */
public interface BrivotecBLEReadListener {

    void onCharacteristicRead(byte[] answer) throws InterruptedException;
}
