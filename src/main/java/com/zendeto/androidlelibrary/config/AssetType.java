package com.zendeto.androidlelibrary.config;

/**
 * Asset type ids as the server sends them in AssetTypeId.
 */
public enum AssetType {
    COOLER(1),
    WENDING_MACHINE(2);

    private final int type;

    AssetType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
