/*
 * Carries the outcome of third-party device detection: whether a match was found, which BLE type
 * it was, and the Wellington or Nexo detail model when there is one. It implements Parcelable, so
 * it can be written to a Parcel with writeToParcel and rebuilt through CREATOR.
 */
package com.torneren.thirdpartysdk.general;

import android.os.Parcel;
import android.os.Parcelable;

import com.torneren.thirdpartysdk.nexo.check.NexoDeviceModel;
import com.torneren.wellington.check.WellingtonDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;

public class OtherDeviceModel implements Parcelable {
    /**
     * Defaults to SMART_DEVICE, which stays in place when no third-party check matches.
     */
    private SmartDevice.BLETYPE bletype = SmartDevice.BLETYPE.SMART_DEVICE;
    private boolean isValid = false;

    /**
     * Both detail models stay null unless a setter fills them, as happens for a Wellington or Nexo
     * match.
     */
    private WellingtonDeviceModel wellingtonDeviceModel = null;
    private NexoDeviceModel nexoDeviceModel = null;

    public OtherDeviceModel() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: isValid, BLE type,
     * Wellington model, Nexo model.
     */
    protected OtherDeviceModel(Parcel in) {
        isValid = in.readByte() != 0;
        // The type is stored as its enum ordinal, so inserting or reordering BLETYPE constants
        // changes what an already written parcel decodes to; an ordinal outside the range throws
        // ArrayIndexOutOfBoundsException.
        bletype = SmartDevice.BLETYPE.values()[in.readInt()];
        // readParcelable returns null when null was written, which is the normal case for
        // whichever detail model was not set.
        wellingtonDeviceModel = in.readParcelable(WellingtonDeviceModel.class.getClassLoader());
        nexoDeviceModel = in.readParcelable(NexoDeviceModel.class.getClassLoader());
    }

    public static final Creator<OtherDeviceModel> CREATOR = new Creator<OtherDeviceModel>() {
        @Override
        public OtherDeviceModel createFromParcel(Parcel in) {
            return new OtherDeviceModel(in);
        }

        @Override
        public OtherDeviceModel[] newArray(int size) {
            return new OtherDeviceModel[size];
        }
    };

    public SmartDevice.BLETYPE getBletype() {
        return bletype;
    }

    public void setBletype(SmartDevice.BLETYPE bletype) {
        this.bletype = bletype;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public WellingtonDeviceModel getWellingtonDeviceModel() {
        return wellingtonDeviceModel;
    }

    public void setWellingtonDeviceModel(WellingtonDeviceModel wellingtonDeviceModel) {
        this.wellingtonDeviceModel = wellingtonDeviceModel;
    }

    public NexoDeviceModel getNexoDeviceModel() {
        return nexoDeviceModel;
    }

    public void setNexoDeviceModel(NexoDeviceModel nexoDeviceModel) {
        this.nexoDeviceModel = nexoDeviceModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isValid ? 1 : 0));
        dest.writeInt(bletype.ordinal());
        // writeParcelable accepts null and writes a marker for it, so null detail models travel
        // safely through the parcel.
        dest.writeParcelable(wellingtonDeviceModel, flags);
        dest.writeParcelable(nexoDeviceModel, flags);
    }
}
