/*
 * Latitude and longitude held as floats; Parceler's bean mode makes its wrapper read and write
 * them through these accessors.
 */
package com.brivibex.dordelix.model.cloud;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Position {
    private float mLat;
    private float mLong;

    public float getLat() {
        return mLat;
    }

    public float getLong() {
        return mLong;
    }

    public void setLat(float lat) {
        mLat = lat;
    }

    public void setLong(float lon) {
        mLong = lon;
    }


}
