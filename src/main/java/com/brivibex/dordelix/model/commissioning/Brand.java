/*
 * Simple bean holding a brand name, a customer id and a numeric id. Brand$$Parcelable reads and
 * writes it through these accessors in a fixed order.
 */
package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class Brand {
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
