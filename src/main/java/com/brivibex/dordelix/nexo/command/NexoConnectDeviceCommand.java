/*
 * Request to connect to one device, fixed by its identifier at construction; the resulting
 * connection is attached afterwards and stays null until then.
 */
package com.brivibex.dordelix.nexo.command;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnection;

public class NexoConnectDeviceCommand extends NexoCommand {

    /**
     * Not final because it is filled in through the setter once a connection exists.
     */
    private NexoBleDeviceConnection bluetoothConnection;
    private final NexoIdentifier nexoIdentifier;

    public NexoConnectDeviceCommand(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;
    }

    public NexoBleDeviceConnection getBluetoothConnection() {
        return bluetoothConnection;
    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public void setBluetoothConnection(NexoBleDeviceConnection bluetoothConnection) {
        this.bluetoothConnection = bluetoothConnection;
    }
}
