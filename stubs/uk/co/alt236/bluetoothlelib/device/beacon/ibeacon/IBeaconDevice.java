/*
 * Stand-in for uk.co.alt236:bluetooth-le-library-android's IBeaconDevice (not served): a scanned
 * device read as an iBeacon (UUID, major, minor, calibrated power) with its distance estimate.
 */
package uk.co.alt236.bluetoothlelib.device.beacon.ibeacon;

import android.os.Parcel;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

public class IBeaconDevice extends BluetoothLeDevice {
    private final byte[] mIBeaconData;

    public IBeaconDevice(BluetoothLeDevice device) {
        super(device.getDevice(), device.getRssi(), device.getScanRecord(), device.getTimestamp());
        int index = IBeaconUtils.findIBeaconData(device.getScanRecord());
        if (index < 0) {
            throw new IllegalArgumentException("Device is not an iBeacon");
        }
        mIBeaconData = new byte[21];
        System.arraycopy(device.getScanRecord(), index, mIBeaconData, 0, 21);
    }

    protected IBeaconDevice(Parcel in) {
        super(in);
        mIBeaconData = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByteArray(mIBeaconData);
    }

    /** UUID (16 bytes), major, minor (big-endian 16-bit each) and calibrated power (signed byte). */
    public byte[] getIBeaconData() {
        return mIBeaconData;
    }

    public String getUUID() {
        StringBuilder uuid = new StringBuilder();
        for (int j = 0; j < 16; j++) {
            if (j == 4 || j == 6 || j == 8 || j == 10) {
                uuid.append('-');
            }
            uuid.append(String.format("%02x", mIBeaconData[j] & 0xFF));
        }
        return uuid.toString();
    }

    public int getMajor() {
        return ((mIBeaconData[16] & 0xFF) << 8) | (mIBeaconData[17] & 0xFF);
    }

    public int getMinor() {
        return ((mIBeaconData[18] & 0xFF) << 8) | (mIBeaconData[19] & 0xFF);
    }

    public int getCalibratedTxPower() {
        return mIBeaconData[20];
    }

    public double getAccuracy() {
        return IBeaconUtils.calculateAccuracy(getCalibratedTxPower(), getRunningAverageRssiAccurate());
    }

    public IBeaconDistanceDescriptor getDistanceDescriptor() {
        return IBeaconUtils.getDistanceDescriptor(getAccuracy());
    }

    public static final Creator<IBeaconDevice> CREATOR = new Creator<IBeaconDevice>() {
        @Override
        public IBeaconDevice createFromParcel(Parcel in) {
            return new IBeaconDevice(in);
        }

        @Override
        public IBeaconDevice[] newArray(int size) {
            return new IBeaconDevice[size];
        }
    };
}
