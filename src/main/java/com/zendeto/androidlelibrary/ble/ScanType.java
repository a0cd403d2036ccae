package com.zendeto.androidlelibrary.ble;

/**
 * What a scan is looking for. BluetoothLeScanner keeps the type for the running scan and hands it
 * to the parser; SmartDeviceUtils only accepts devices by advertisement when the type is null, and
 * the Production type limits each match to one advertisement.
 */
public enum ScanType {
    SmartDevices,
    DfuDevices,
    NewDevices,
    WhitelistDevices,
    Production,
    CoolerVendingOnly,
    FFMBInstallation,
    GBR1Installation,
    JEAInstallation,
    SmartTagInstallation,
    SmartVisionInstallation,
    SmartBeaconInstallation,
    SmartHubInstallation
}
