/*
 * Carries one scan check result across Android Parcels. writeToParcel writes the device and then a
 * validity byte, the private Parcel constructor reads them back in that order, and CREATOR is the
 * hook Android uses to rebuild instances and arrays.
 */
package com.torneren.wellington.check;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;

/**
 * Result of a Wellington scan check. By default it is not valid and has no device; the two fields
 * are set separately, so read isValidDevice before the device. Parcelable, as it travels inside
 * OtherDeviceModel.
 */
public final class WellingtonDeviceModel implements Parcelable {
    private SCSScannedBluetoothDevice foundBluetoothDevice = null;
    private boolean isValidDevice = false;

    public WellingtonDeviceModel() {
    }

    /**
     * Must read in the same order that writeToParcel writes; changing one side without the other
     * misaligns the fields. A null device written by writeParcelable reads back as null.
     */
    private WellingtonDeviceModel(Parcel in) {
        foundBluetoothDevice = in.readParcelable(SCSScannedBluetoothDevice.class.getClassLoader());
        // Any non-zero byte counts as true, and writeToParcel only ever writes 1 or 0.
        isValidDevice = in.readByte() != 0;
    }

    public static final Creator<WellingtonDeviceModel> CREATOR = new Creator<WellingtonDeviceModel>() {
        @Override
        public WellingtonDeviceModel createFromParcel(Parcel in) {
            return new WellingtonDeviceModel(in);
        }

        @Override
        public WellingtonDeviceModel[] newArray(int size) {
            return new WellingtonDeviceModel[size];
        }
    };

    public SCSScannedBluetoothDevice getFoundBluetoothDevice() {
        return foundBluetoothDevice;
    }

    public void setFoundBluetoothDevice(SCSScannedBluetoothDevice foundBluetoothDevice) {
        this.foundBluetoothDevice = foundBluetoothDevice;
    }

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(foundBluetoothDevice, flags);
        dest.writeByte((byte) (isValidDevice ? 1 : 0));
    }
}
