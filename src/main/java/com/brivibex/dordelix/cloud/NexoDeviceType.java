package com.brivibex.dordelix.cloud;

/**
 * Kind of device that uploads Gen2 data, sent by name in the Nexo device type header.
 */
public enum NexoDeviceType {
    UNKNOWN("Unknown");

    private final String typeName;

    NexoDeviceType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
