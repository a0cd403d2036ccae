/*
 * Holds two values set by the scan check and copies them through a Parcel in a fixed order: the
 * validity flag as one byte, then the type string.
 */
package com.torneren.thirdpartysdk.nexo.check;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a Nexo scan check: whether the advertisement is a Nexo controller's and, if so, its
 * type (a DordelixDeviceInfo.NexoType name). Parcelable, as it travels inside OtherDeviceModel.
 */
public final class NexoDeviceModel implements Parcelable {
    private boolean isValidDevice = false;
    private String nexoType = null;

    public NexoDeviceModel() {
    }

    private NexoDeviceModel(Parcel in) {
        // Must read in the order writeToParcel writes, byte first and then string; any non-zero
        // byte means valid.
        isValidDevice = in.readByte() != 0;
        nexoType = in.readString();
    }

    /**
     * Android uses this to rebuild the model, and arrays of it, when unparcelling.
     */
    public static final Creator<NexoDeviceModel> CREATOR = new Creator<NexoDeviceModel>() {
        @Override
        public NexoDeviceModel createFromParcel(Parcel in) {
            return new NexoDeviceModel(in);
        }

        @Override
        public NexoDeviceModel[] newArray(int size) {
            return new NexoDeviceModel[size];
        }
    };

    public boolean isValidDevice() {
        return isValidDevice;
    }

    public void setValidDevice(boolean validDevice) {
        isValidDevice = validDevice;
    }

    public String getNexoType() {
        return nexoType;
    }

    public void setNexoType(String nexoType) {
        this.nexoType = nexoType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isValidDevice ? 1 : 0));
        // A null type is written as null and read back as null.
        dest.writeString(nexoType);
    }
}
