package com.dravalix.scs.scscommunicationsdk;

/**
 * Stand-in for the SCS SDK's handle on one cooler (the driver core is not available): the scanned
 * device it was made from, the callback that hears its requests, and whether it was closed.
 */
public final class SCSCooler
{
    private final SCSScannedBluetoothDevice scannedDevice;
    private SCSCoolerCallback callback;
    private boolean closed;

    SCSCooler(SCSScannedBluetoothDevice scannedDevice)
    {
        this.scannedDevice = scannedDevice;
    }

    public synchronized void registerCallback(SCSCoolerCallback callback)
    {
        this.callback = callback;
    }

    public synchronized void unRegisterCallback()
    {
        this.callback = null;
    }

    /**
     * Ends the connection; a request still running reports nothing more.
     */
    public synchronized void close()
    {
        closed = true;
    }

    public int getRssi()
    {
        return scannedDevice.getRssi();
    }

    SCSScannedBluetoothDevice getScannedDevice()
    {
        return scannedDevice;
    }

    synchronized SCSCoolerCallback getCallback()
    {
        return closed ? null : callback;
    }

    synchronized boolean isClosed()
    {
        return closed;
    }
}
