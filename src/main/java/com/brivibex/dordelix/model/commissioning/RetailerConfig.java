/*
 * Bean describing a retailer by name and store id, with counts of competitor and other coolers and
 * whether each kind is present. The two flags are boxed Booleans that can be null, while both
 * counts are plain ints that start at 0 and can never be null, and the parcel wrapper encodes the
 * two kinds differently for that reason.
 */
package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RetailerConfig {

    /**
     * Defaults to 0 and holds no separate unknown state; whether such coolers exist is tracked on
     * its own in mHasCompetitorCoolers.
     */
    private int mCompetitorCoolerCount;
    /**
     * Boxed, so null stays distinct from false; the parcel wrapper writes a flag int to keep that
     * difference.
     */
    private Boolean mHasCompetitorCoolers;
    private Boolean mHasOtherCoolers;
    private String mName;
    /**
     * Plain int like the competitor count; 0 until set.
     */
    private int mOtherCoolerCount;
    private String mStoreId;

    public int getCompetitorCoolerCount() {
        return mCompetitorCoolerCount;
    }

    public Boolean getHasCompetitorCoolers() {
        return mHasCompetitorCoolers;
    }

    public Boolean getHasOtherCoolers() {
        return mHasOtherCoolers;
    }

    public String getName() {
        return mName;
    }

    public int getOtherCoolerCount() {
        return mOtherCoolerCount;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public void setCompetitorCoolerCount(int competitorCoolerCount) {
        mCompetitorCoolerCount = competitorCoolerCount;
    }

    public void setHasCompetitorCoolers(Boolean hasCompetitorCoolers) {
        mHasCompetitorCoolers = hasCompetitorCoolers;
    }

    public void setHasOtherCoolers(Boolean hasOtherCoolers) {
        mHasOtherCoolers = hasOtherCoolers;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOtherCoolerCount(int otherCoolerCount) {
        mOtherCoolerCount = otherCoolerCount;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

}
