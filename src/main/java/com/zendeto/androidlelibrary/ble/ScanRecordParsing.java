package com.zendeto.androidlelibrary.ble;

import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a raw advertisement into its length-type-value fields: the local name (0x08/0x09), the
 * manufacturer specific data (0xFF, keyed by the 16-bit company id, which is little-endian on air)
 * and the 16-bit service data (0x16, keyed by its little-endian UUID). The data returned leave out
 * the id or UUID bytes. A malformed field ends the parsing; what was read up to it is kept.
 */
public final class ScanRecordParsing {
    private static final int AD_SHORT_LOCAL_NAME = 0x08;
    private static final int AD_COMPLETE_LOCAL_NAME = 0x09;
    private static final int AD_SERVICE_DATA_16_BIT = 0x16;
    private static final int AD_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private final byte[] bytes;
    private String deviceName = null;
    private int manufacturerId = -1;
    private int serviceDataUuid = -1;
    private final Map<Integer, byte[]> manufacturerData = new LinkedHashMap<>();
    private final Map<Integer, byte[]> serviceData = new LinkedHashMap<>();

    public ScanRecordParsing(byte[] scanRecord) {
        this.bytes = scanRecord == null ? new byte[0] : scanRecord;
        parse();
    }

    private void parse() {
        int index = 0;
        while (index < bytes.length) {
            int length = bytes[index] & 0xFF;
            if (length == 0 || index + length >= bytes.length) {
                break;
            }
            int type = bytes[index + 1] & 0xFF;
            byte[] value = Arrays.copyOfRange(bytes, index + 2, index + 1 + length);
            if (type == AD_COMPLETE_LOCAL_NAME || (type == AD_SHORT_LOCAL_NAME && deviceName == null)) {
                deviceName = new String(value);
            } else if (type == AD_MANUFACTURER_SPECIFIC_DATA && value.length >= 2) {
                int id = ((value[1] & 0xFF) << 8) | (value[0] & 0xFF);
                if (manufacturerId == -1) {
                    manufacturerId = id;
                }
                manufacturerData.put(id, Arrays.copyOfRange(value, 2, value.length));
            } else if (type == AD_SERVICE_DATA_16_BIT && value.length >= 2) {
                int uuid = ((value[1] & 0xFF) << 8) | (value[0] & 0xFF);
                if (serviceDataUuid == -1) {
                    serviceDataUuid = uuid;
                }
                serviceData.put(uuid, Arrays.copyOfRange(value, 2, value.length));
            }
            index += length + 1;
        }
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** Company id of the first manufacturer specific data field, -1 when there is none. */
    public int getManufacturerId() {
        return manufacturerId;
    }

    public byte[] getManufacturerSpecificData(int manufacturerId) {
        return manufacturerData.get(manufacturerId);
    }

    /** UUID of the first 16-bit service data field, -1 when there is none. */
    public int getServiceDataUuid() {
        return serviceDataUuid;
    }

    public byte[] getServiceDataUUID(int uuid) {
        return serviceData.get(uuid);
    }

    /** Service data for a 16-bit UUID given in its 128-bit base-UUID form. */
    public byte[] getServiceData(ParcelUuid parcelUuid) {
        if (parcelUuid == null) {
            return null;
        }
        int uuid16 = (int) ((parcelUuid.getUuid().getMostSignificantBits() >>> 32) & 0xFFFF);
        return serviceData.get(uuid16);
    }

    /** Length of the first service data field's value, 0 when there is none. */
    public int getLengthOfServiceData() {
        byte[] data = serviceData.get(serviceDataUuid);
        return data == null ? 0 : data.length;
    }
}
