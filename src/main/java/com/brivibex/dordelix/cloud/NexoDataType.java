package com.brivibex.dordelix.cloud;

/**
 * Kind of data in a Gen2 upload, sent by name in the Nexo data type header.
 */
public enum NexoDataType {
    EVENT("Event");

    private final String typeName;

    NexoDataType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
