package com.dravalix.scs.scscommunicationsdk;

/**
 * The identity, versions and lifetime counters an SCS cooler reports; filled in by the driver.
 */
public class SCSCoolerInfo
{
    // Cooler id reported by the cooler
    String coolerId;

    // Bluetooth address of the cooler
    String address;

    // Advertised name of the cooler
    String name;

    // Signal strength at connection time
    int rssi;

    // Status code reported by the cooler
    int status;

    // Active alarm code, 0 when none
    int alarmCode;

    // Raw timestamp of the cooler's last logged event
    long lastCoolerEventRawTimestamp;

    // UTC time in ms the connection started
    long connectionStartTimestamp;

    // UTC time in ms the download started
    long downloadStartTimestamp;

    // Controller firmware revision
    String controllerCodeRevision;

    // Bluetooth (OTA) module firmware revision
    String otaCodeRevision;

    // High-side board firmware revision
    String highSideCodeRevision;

    // Version of the SCS logging format
    int protocolVersion;

    // Manufacturer's serial number
    String oemSerialNumber;

    // Bottler's asset number
    String bottlerAssetNumber;

    // Cooler model name
    String modelName;

    // Port the door sensor is wired to
    int doorSensorPort;

    // Port the motion sensor is wired to
    int motionSensorPort;

    // Lifetime operating hours
    long totalOperatingHours;

    // Lifetime minutes spent outside the voltage range
    long totalTimeSpentOutsideVoltageRange;

    // Lifetime voltage surge count
    long totalVoltageSurgeEvents;

    // Lifetime compressor starts
    long totalCompressorStarts;

    // Lifetime compressor run hours
    long totalCompressorRunHours;

    // Average ambient temperature in degrees Celsius
    double averageAmbientTemperature;

    // Average compressor outlet temperature in degrees Celsius
    double averageCompressorOutletTemperature;

    // Lifetime door openings
    long totalDoorOpenings;

    SCSCoolerInfo()
    {
    }

    public String getCoolerId()
    {
        return coolerId;
    }

    public String getAddress()
    {
        return address;
    }

    public String getName()
    {
        return name;
    }

    public int getRssi()
    {
        return rssi;
    }

    public int getStatus()
    {
        return status;
    }

    public int getAlarmCode()
    {
        return alarmCode;
    }

    public long getLastCoolerEventRawTimestamp()
    {
        return lastCoolerEventRawTimestamp;
    }

    public long getConnectionStartTimestamp()
    {
        return connectionStartTimestamp;
    }

    public long getDownloadStartTimestamp()
    {
        return downloadStartTimestamp;
    }

    public String getControllerCodeRevision()
    {
        return controllerCodeRevision;
    }

    public String getOtaCodeRevision()
    {
        return otaCodeRevision;
    }

    public String getHighSideCodeRevision()
    {
        return highSideCodeRevision;
    }

    public int getProtocolVersion()
    {
        return protocolVersion;
    }

    public String getOemSerialNumber()
    {
        return oemSerialNumber;
    }

    public String getBottlerAssetNumber()
    {
        return bottlerAssetNumber;
    }

    public String getModelName()
    {
        return modelName;
    }

    public int getDoorSensorPort()
    {
        return doorSensorPort;
    }

    public int getMotionSensorPort()
    {
        return motionSensorPort;
    }

    public long getTotalOperatingHours()
    {
        return totalOperatingHours;
    }

    public long getTotalTimeSpentOutsideVoltageRange()
    {
        return totalTimeSpentOutsideVoltageRange;
    }

    public long getTotalVoltageSurgeEvents()
    {
        return totalVoltageSurgeEvents;
    }

    public long getTotalCompressorStarts()
    {
        return totalCompressorStarts;
    }

    public long getTotalCompressorRunHours()
    {
        return totalCompressorRunHours;
    }

    public double getAverageAmbientTemperature()
    {
        return averageAmbientTemperature;
    }

    public double getAverageCompressorOutletTemperature()
    {
        return averageCompressorOutletTemperature;
    }

    public long getTotalDoorOpenings()
    {
        return totalDoorOpenings;
    }
}
