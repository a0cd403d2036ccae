package com.zendeto.androidlelibrary.ifsa.model;

/**
 * One remote command for InsigmaSmartDevice.performRemoteCommand: the server's command id, the
 * target device MAC (without colons) and the command bytes (command index, then its payload).
 */
public class RemoteCommand {

    private final int smartDeviceCommandId;
    private final String macAddress;
    private final byte[] commandBytes;

    public RemoteCommand(int smartDeviceCommandId, String macAddress, byte[] commandBytes) {
        this.smartDeviceCommandId = smartDeviceCommandId;
        this.macAddress = macAddress;
        this.commandBytes = commandBytes;
    }

    public int getSmartDeviceCommandId() {
        return smartDeviceCommandId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public byte[] getCommandBytes() {
        return commandBytes;
    }
}
