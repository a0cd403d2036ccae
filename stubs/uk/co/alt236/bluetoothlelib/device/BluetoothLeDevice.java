/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's BluetoothLeDevice (the forked form the
 * app uses, with setName and getRunningAverageRssiAccurate), which no registry serves. Written from
 * its callers: a scanned device with its scan record, name and a running RSSI average.
 */
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

public class BluetoothLeDevice implements Parcelable {
    /** Readings older than this are left out of the running average. */
    private static final long RSSI_WINDOW_MILLIS = 10000;
    private static final int MAX_RSSI_LOG_SIZE = 10;

    private final BluetoothDevice mDevice;
    private final byte[] mScanRecord;
    private final int mFirstRssi;
    private final long mFirstTimestamp;
    private int mCurrentRssi;
    private long mCurrentTimestamp;
    private String mName;
    private final Map<Long, Integer> mRssiLog = new LinkedHashMap<>();

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mFirstRssi = rssi;
        mFirstTimestamp = timestamp;
        mScanRecord = scanRecord;
        updateRssiReading(timestamp, rssi);
    }

    protected BluetoothLeDevice(Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mScanRecord = in.createByteArray();
        mFirstRssi = in.readInt();
        mFirstTimestamp = in.readLong();
        mCurrentRssi = in.readInt();
        mCurrentTimestamp = in.readLong();
        mName = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            mRssiLog.put(in.readLong(), in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mDevice, flags);
        out.writeByteArray(mScanRecord);
        out.writeInt(mFirstRssi);
        out.writeLong(mFirstTimestamp);
        out.writeInt(mCurrentRssi);
        out.writeLong(mCurrentTimestamp);
        out.writeString(mName);
        out.writeInt(mRssiLog.size());
        for (Map.Entry<Long, Integer> entry : mRssiLog.entrySet()) {
            out.writeLong(entry.getKey());
            out.writeInt(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public String getAddress() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    /** The advertised name once set, otherwise the platform device's name. */
    public String getName() {
        if (mName != null) {
            return mName;
        }
        try {
            return mDevice == null ? null : mDevice.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public void setName(String name) {
        mName = name;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mCurrentRssi;
    }

    public long getTimestamp() {
        return mCurrentTimestamp;
    }

    public long getFirstTimestamp() {
        return mFirstTimestamp;
    }

    public synchronized void updateRssiReading(long timestamp, int rssiReading) {
        mCurrentRssi = rssiReading;
        mCurrentTimestamp = timestamp;
        if (mRssiLog.size() >= MAX_RSSI_LOG_SIZE) {
            mRssiLog.remove(mRssiLog.keySet().iterator().next());
        }
        mRssiLog.put(timestamp, rssiReading);
    }

    /** Mean of the readings taken within the last ten seconds of the newest one, as a double. */
    public synchronized double getRunningAverageRssiAccurate() {
        int sum = 0;
        int count = 0;
        for (Map.Entry<Long, Integer> entry : mRssiLog.entrySet()) {
            if (mCurrentTimestamp - entry.getKey() <= RSSI_WINDOW_MILLIS) {
                sum += entry.getValue();
                count++;
            }
        }
        return count == 0 ? mCurrentRssi : (double) sum / count;
    }

    public int getRunningAverageRssi() {
        return (int) Math.round(getRunningAverageRssiAccurate());
    }

    public static final Creator<BluetoothLeDevice> CREATOR = new Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel in) {
            return new BluetoothLeDevice(in);
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };
}
