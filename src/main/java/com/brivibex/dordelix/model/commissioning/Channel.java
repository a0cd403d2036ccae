package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

/**
 * A sales channel of a customer's commissioning package, chosen by id in CoolerConfig.
 */
@Parcel(Parcel.Serialization.BEAN)
public class Channel {
    private String mName;
    private int mCustomerId;
    private int mId;

    public int getCustomerId() {
        return mCustomerId;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setCustomerId(int customer) {
        mCustomerId = customer;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }
}
