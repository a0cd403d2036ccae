package com.zendeto.androidlelibrary.sollatek;

/**
 * Readings of a FFM2BB controller decoded from its advertisement by SmartDevice: door, outputs,
 * probe temperatures, alarms, the operation status text and the accelerometer.
 */
public class SollatekFFM2BB extends SollatekController {
    private boolean accelerometerDataAvailable;
    private short accelerometerX;
    private short accelerometerY;
    private short accelerometerZ;

    public void setAccelerometerDataAvailable(boolean accelerometerDataAvailable) {
        this.accelerometerDataAvailable = accelerometerDataAvailable;
    }

    public void setAccelerometerX(short accelerometerX) {
        this.accelerometerX = accelerometerX;
    }

    public void setAccelerometerY(short accelerometerY) {
        this.accelerometerY = accelerometerY;
    }

    public void setAccelerometerZ(short accelerometerZ) {
        this.accelerometerZ = accelerometerZ;
    }
}
