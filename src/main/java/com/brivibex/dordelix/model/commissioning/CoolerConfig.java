/*
 * Holds the settings for one cooler: asset ids, serial, condenser number, other model name, shelf
 * count, the ids of its channel, device category, position and model, and two placement flags. The
 * parcel wrapper creates it with the no-argument constructor and fills every field through the
 * setters, so those must stay public.
 */
package com.brivibex.dordelix.model.commissioning;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class CoolerConfig {

    private String mCondensorNumber;
    private String mCoolerOtherModelName;
    private String mCustomerAssetId;
    /**
     * Boxed Boolean, so each placement flag can be null as well as true or false; the parcel
     * wrapper keeps all three states.
     */
    private Boolean mIsLocatedNextToCompetitorCooler;
    private Boolean mIsLocatedNextToOtherCooler;
    private String mOEMAssetId;
    private String mSerial;
    /**
     * The four id fields start at -1 rather than 0, so a config whose ids were never set reports
     * -1, and the parcel wrapper copies that value unchanged.
     */
    private int mChannelId = -1;
    private int mDeviceCategoryId = -1;
    private int mModelId = -1;
    private int mPositionId = -1;
    /**
     * No explicit default, so a new config has a shelf count of 0.
     */
    private int mShelfCount;

    public int getChannelId() {
        return mChannelId;
    }

    public String getCondensorNumber() {
        return mCondensorNumber;
    }

    public String getCoolerOtherModelName() {
        return mCoolerOtherModelName;
    }

    public String getCustomerAssetId() {
        return mCustomerAssetId;
    }

    public int getDeviceCategoryId() {
        return mDeviceCategoryId;
    }

    public Boolean getIsLocatedNextToCompetitorCooler() {
        return mIsLocatedNextToCompetitorCooler;
    }

    public Boolean getIsLocatedNextToOtherCooler() {
        return mIsLocatedNextToOtherCooler;
    }

    public int getModelId() {
        return mModelId;
    }

    public String getOEMAssetId() {
        return mOEMAssetId;
    }

    public int getPositionId() {
        return mPositionId;
    }

    public String getSerial() {
        return mSerial;
    }

    public int getShelfCount() {
        return mShelfCount;
    }

    public void setChannelId(int channelId) {
        mChannelId = channelId;
    }

    public void setCondensorNumber(String condensorNumber) {
        mCondensorNumber = condensorNumber;
    }

    public void setCoolerOtherModelName(String coolerOtherModelName) {
        mCoolerOtherModelName = coolerOtherModelName;
    }

    public void setCustomerAssetId(String customerAssetId) {
        mCustomerAssetId = customerAssetId;
    }

    public void setDeviceCategoryId(int deviceCategoryId) {
        mDeviceCategoryId = deviceCategoryId;
    }

    public void setIsLocatedNextToCompetitorCooler(Boolean isLocatedNextToCompetitorCooler) {
        mIsLocatedNextToCompetitorCooler = isLocatedNextToCompetitorCooler;
    }

    public void setIsLocatedNextToOtherCooler(Boolean isLocatedNextToOtherCooler) {
        mIsLocatedNextToOtherCooler = isLocatedNextToOtherCooler;
    }

    public void setModelId(int modelId) {
        mModelId = modelId;
    }

    public void setOEMAssetId(String OEMAssetId) {
        mOEMAssetId = OEMAssetId;
    }

    public void setPositionId(int positionId) {
        mPositionId = positionId;
    }

    public void setSerial(String serial) {
        mSerial = serial;
    }

    public void setShelfCount(int shelfCount) {
        mShelfCount = shelfCount;
    }
}
