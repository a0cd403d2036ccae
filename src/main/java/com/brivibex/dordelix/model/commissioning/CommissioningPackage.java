/*
 * Holds the lists and customer name that make up one commissioning package, with getters and
 * setters the parcel wrapper uses to fill and read it. Five of the list getters pass the stored
 * list through AssertionUtils.assertNonNullList, while the device category getter returns its
 * field as stored.
 */
package com.brivibex.dordelix.model.commissioning;

import com.brivibex.dordelix.utils.AssertionUtils;

import java.util.List;

import org.parceler.Parcel;

/**
 * The parcel wrapper builds instances with new CommissioningPackage() and fills them through the
 * setters, so the no-argument constructor and the setters must stay public.
 */
@Parcel(Parcel.Serialization.BEAN)
public class CommissioningPackage {
    /**
     * Every field starts null; the parcel reader also sets a list to null when the stream carries
     * a negative count for it.
     */
    private List<AccountName> mAccountNames;
    private List<Brand> mBrands;
    private List<Channel> mChannels;
    private List<CoolerModel> mCoolerModels;
    private List<CoolerPosition> mCoolerPositions;
    private String mCustomerName;
    private List<DeviceCategory> mDeviceCategories;

    public List<AccountName> getAccountNames() {
        return AssertionUtils.assertNonNullList(mAccountNames);
    }

    public List<Brand> getBrands() {
        return AssertionUtils.assertNonNullList(mBrands);
    }

    public List<Channel> getChannels() {
        return AssertionUtils.assertNonNullList(mChannels);
    }

    public List<CoolerModel> getCoolerModels() {
        return AssertionUtils.assertNonNullList(mCoolerModels);
    }

    public List<CoolerPosition> getCoolerPositions() {
        return AssertionUtils.assertNonNullList(mCoolerPositions);
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public List<DeviceCategory> getDeviceCategories() {
        return mDeviceCategories;
    }

    public void setAccountNames(List<AccountName> accountNames) {
        mAccountNames = accountNames;
    }

    public void setBrands(List<Brand> brands) {
        mBrands = brands;
    }

    public void setChannels(List<Channel> channels) {
        mChannels = channels;
    }

    public void setCoolerModels(List<CoolerModel> coolerModels) {
        mCoolerModels = coolerModels;
    }

    public void setCoolerPositions(List<CoolerPosition> coolerPositions) {
        mCoolerPositions = coolerPositions;
    }

    public void setCustomerName(String customerName) {
        mCustomerName = customerName;
    }

    public void setDeviceCategories(List<DeviceCategory> deviceCategories) {
        mDeviceCategories = deviceCategories;
    }
}
