package com.dravalix.scs.scscommunicationsdk;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned Bluetooth device as the SCS driver judged it: the device, its rssi, and whether it is
 * an SCS cooler the driver can talk to. Parcelable, as it travels inside the scan models.
 */
public final class SCSScannedBluetoothDevice implements Parcelable
{
    private final BluetoothDevice bluetoothDevice;
    private final int rssi;
    private final boolean valid;

    SCSScannedBluetoothDevice(BluetoothDevice bluetoothDevice, int rssi, boolean valid)
    {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
        this.valid = valid;
    }

    private SCSScannedBluetoothDevice(Parcel in)
    {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        valid = in.readByte() != 0;
    }

    public static final Creator<SCSScannedBluetoothDevice> CREATOR = new Creator<SCSScannedBluetoothDevice>()
    {
        @Override
        public SCSScannedBluetoothDevice createFromParcel(Parcel in)
        {
            return new SCSScannedBluetoothDevice(in);
        }

        @Override
        public SCSScannedBluetoothDevice[] newArray(int size)
        {
            return new SCSScannedBluetoothDevice[size];
        }
    };

    public BluetoothDevice getBluetoothDevice()
    {
        return bluetoothDevice;
    }

    public int getRssi()
    {
        return rssi;
    }

    /**
     * @return 'true' when the device is an SCS cooler.
     */
    public boolean isValid()
    {
        return valid;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeInt(rssi);
        dest.writeByte((byte) (valid ? 1 : 0));
    }
}
