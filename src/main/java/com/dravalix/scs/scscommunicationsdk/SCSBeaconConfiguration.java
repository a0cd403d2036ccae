package com.dravalix.scs.scscommunicationsdk;

/**
 * The beacon settings of an SCS cooler; filled in by the driver.
 */
public class SCSBeaconConfiguration
{
    // Name of the SCS cooler
    String sCSCoolerName;

    // Beacon UUID
    String beaconUuid;

    // Beacon flags
    int beaconFlags;

    // Beacon transmit power in dBm
    int beaconTxPower;

    // Advertising interval in ms
    int beaconAdvInterval;

    // Identifier rotation interval in s
    int beaconRotationInterval;

    // Beacon major
    int beaconMajor;

    // Beacon minor
    int beaconMinor;

    // Bottler's asset number
    String bottlerAssetNumber;

    SCSBeaconConfiguration()
    {
    }

    public String getSCSCoolerName()
    {
        return sCSCoolerName;
    }

    public String getBeaconUuid()
    {
        return beaconUuid;
    }

    public int getBeaconFlags()
    {
        return beaconFlags;
    }

    public int getBeaconTxPower()
    {
        return beaconTxPower;
    }

    public int getBeaconAdvInterval()
    {
        return beaconAdvInterval;
    }

    public int getBeaconRotationInterval()
    {
        return beaconRotationInterval;
    }

    public int getBeaconMajor()
    {
        return beaconMajor;
    }

    public int getBeaconMinor()
    {
        return beaconMinor;
    }

    public String getBottlerAssetNumber()
    {
        return bottlerAssetNumber;
    }
}
