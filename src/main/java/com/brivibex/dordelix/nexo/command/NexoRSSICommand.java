/*
 * Request to read the signal strength of one device, which is written back through setRssi and
 * reads as 0 until then.
 */
package com.brivibex.dordelix.nexo.command;

import com.brivibex.dordelix.model.device.NexoIdentifier;

public class NexoRSSICommand extends NexoCommand {

    private final NexoIdentifier nexoIdentifier;
    private int rssi;

    public NexoRSSICommand(NexoIdentifier nexoIdentifier) {
        this.nexoIdentifier = nexoIdentifier;

    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
