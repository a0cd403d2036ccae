/*
 * Bean holding an account name id, a brand id and a general description, accessed only through
 * getters and setters so the parcel wrapper can copy it.
 */
package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class MetaConfig {

    /**
     * -1 marks an id never set; a bean rebuilt from a parcel gets whatever int was written
     * instead, which may itself be -1.
     */
    private int mAccountNameId = -1;
    private int mBrandId = -1;
    private String mGeneralDescription;

    public int getAccountNameId() {
        return mAccountNameId;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public String getGeneralDescription() {
        return mGeneralDescription;
    }

    public void setAccountNameId(int accountNameId) {
        mAccountNameId = accountNameId;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public void setGeneralDescription(String generalDescription) {
        mGeneralDescription = generalDescription;
    }

}
