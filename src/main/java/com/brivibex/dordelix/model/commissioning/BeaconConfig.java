package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

/**
 * iBeacon settings of a controller: the UUID as hex text, major and minor.
 */
@Parcel(Parcel.Serialization.BEAN)
public class BeaconConfig {
    private String mUUID;
    private int mMajor;
    private int mMinor;

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public String getUUID() {
        return mUUID;
    }

    public void setMajor(int major) {
        mMajor = major;
    }

    public void setMinor(int minor) {
        mMinor = minor;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }
}
