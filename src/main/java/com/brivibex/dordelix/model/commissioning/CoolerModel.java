/*
 * Plain bean for a cooler model holding a description, its own id and a manufacturer id, read and
 * written only through getters and setters, which is how the bean-style parcel wrapper copies it.
 */
package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class CoolerModel {
    private String mDescription;
    private int mCoolerManufacturerId;
    private int mId;

    public int getCoolerManufacturerId() {
        return mCoolerManufacturerId;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getId() {
        return mId;
    }

    public void setCoolerManufacturerId(int coolerManufacturerId) {
        mCoolerManufacturerId = coolerManufacturerId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setId(int id) {
        mId = id;
    }
}
