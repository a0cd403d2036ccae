/*
 * Holds one GATT client for a device and the two characteristics the protocol uses: one that is
 * written to and one that sends notifications. The client comes from connect, which passes the
 * caller's callback to connectGatt. Results of discovery, descriptor writes, RSSI reads and
 * characteristic writes therefore arrive at that callback, not as return values. A caller needs
 * discoverServices, then findCharacteristics once discovery has completed, before
 * enableNotifications or writeData can pass their checks. Missing handles are reported by throwing
 * NexoBleError.
 */
package com.brivibex.dordelix.nexo.protocol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.brivibex.dordelix.nexo.error.NexoBleError;

import java.util.UUID;

public class NexoBleDeviceConnection {

    private final BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;

    private NexoBleDeviceConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * autoConnect is false. Any exception from the lookup or the connection attempt, such as a
     * malformed address, is reported as NOT_FOUND.
     */
    static NexoBleDeviceConnection connect(Context context, String address, BluetoothAdapter adapter, BluetoothGattCallback callback) throws NexoBleError {
        BluetoothGatt gatt;
        try {
            gatt = adapter.getRemoteDevice(address).connectGatt(context, false, callback);
        } catch (Exception e) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        }
        return new NexoBleDeviceConnection(gatt);
    }

    /**
     * Notifications need both the local flag and a write of the enable value to the
     * characteristic's first descriptor, which is the only descriptor used.
     */
    synchronized void enableNotifications() throws NexoBleError {
        if (gatt == null
                || notifyCharacteristic == null
                || notifyCharacteristic.getDescriptors() == null
                || notifyCharacteristic.getDescriptors().size() == 0)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);

        gatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptors().get(0);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    synchronized void readRssi() throws NexoBleError {
        if (gatt == null) throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        gatt.readRemoteRssi();
    }

    public synchronized void close() {
        if (gatt != null)
            gatt.close();
    }

    // Iterates over all services, compares UUIDs and stores the write and notify characteristics
    synchronized boolean findCharacteristics() throws NexoBleError {
        if (gatt == null || gatt.getServices() == null)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);

        // Services and characteristics are matched by UUID string prefix. A later match overwrites
        // an earlier one, and characteristics found by an earlier call are kept.
        for (BluetoothGattService service : gatt.getServices()) {
            if (service.getUuid().toString().startsWith("00002222")) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().toString().startsWith("00000012"))
                        notifyCharacteristic = characteristic;
                    else if (characteristic.getUuid().toString().startsWith("00000011"))
                        writeCharacteristic = characteristic;
                }
            }
        }

        if (writeCharacteristic == null || notifyCharacteristic == null)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);

        // Never returns false; a missing characteristic throws instead.
        return true;
    }

    synchronized void discoverServices() throws NexoBleError {
        if (gatt == null)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);

        gatt.discoverServices();
    }

    /**
     * Checks only the first descriptor, the same one enableNotifications writes to.
     */
    synchronized boolean hasDescriptorUuid(UUID uuid) {
        return notifyCharacteristic != null &&
                notifyCharacteristic.getDescriptors().get(0).getUuid().equals(uuid);
    }

    // This method checks whether gatt/notifyCharacteristic is available based on checkers' values
    synchronized void ensureConnected(boolean checkGatt, boolean checkNotify) throws NexoBleError {
        if (checkGatt && gatt == null)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);

        if (checkNotify && notifyCharacteristic == null)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
    }

    /**
     * The value is set on the shared characteristic before the write is queued, and the outcome of
     * the write reaches the callback.
     */
    void writeData(byte[] data) throws NexoBleError {
        if (writeCharacteristic == null || gatt == null)
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);

        writeCharacteristic.setValue(data);
        gatt.writeCharacteristic(writeCharacteristic);
    }
}
