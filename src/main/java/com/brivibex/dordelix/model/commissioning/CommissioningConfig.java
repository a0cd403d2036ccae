/*
 * Holds a commissioning setup: nested beacon, cooler, meta and retailer configs, the controller, a
 * device position, a customer id, and a period timestamp with a UTC offset. It is a mutable bean
 * used in two ways. Jackson formats its timestamp as text, and CommissioningConfig$$Parcelable
 * copies every field through these accessors in a fixed order. Adding a field therefore also needs
 * a matching write and read in that wrapper.
 */
package com.brivibex.dordelix.model.commissioning;

import com.brivibex.dordelix.model.cloud.CloudCallDevicePosition;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class CommissioningConfig {
    /**
     * Stored as a Date instant. A zone only comes in when Jackson formats it, and the annotations
     * below fix that zone to GMT.
     */
    private Date mPeriodTimeUTC;
    /**
     * Kept apart from the timestamp, which carries no zone itself. No conversion between the two
     * happens in this class.
     */
    private int mUtcOffSet;
    private BeaconConfig mBeacon;
    private CoolerConfig mCooler;
    private MetaConfig mMeta;
    private RetailerConfig mRetailer;
    private NexoController mNexoController;
    private CloudCallDevicePosition mDevicePosition;
    private int mCustomerId;

    public BeaconConfig getBeacon() {
        return mBeacon;
    }

    public CoolerConfig getCooler() {
        return mCooler;
    }

    public int getCustomerId() {
        return mCustomerId;
    }

    public CloudCallDevicePosition getDevicePosition() {
        return mDevicePosition;
    }

    public MetaConfig getMeta() {
        return mMeta;
    }

    public NexoController getNexoController() {
        return mNexoController;
    }

    /**
     * The pattern gives millisecond precision with no zone marker, so anything reading the text
     * must treat it as GMT.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return mPeriodTimeUTC;
    }

    public RetailerConfig getRetailer() {
        return mRetailer;
    }

    public int getUtcOffSet() {
        return mUtcOffSet;
    }

    public void setBeacon(BeaconConfig beacon) {
        mBeacon = beacon;
    }

    public void setCooler(CoolerConfig cooler) {
        mCooler = cooler;
    }

    public void setCustomerId(int customerId) {
        mCustomerId = customerId;
    }

    public void setDevicePosition(CloudCallDevicePosition devicePosition) {
        mDevicePosition = devicePosition;
    }

    public void setMeta(MetaConfig meta) {
        this.mMeta = meta;
    }

    public void setNexoController(NexoController nexoController) {
        mNexoController = nexoController;
    }

    /**
     * The setter uses the same pattern as the getter, so a value written out by Jackson parses
     * back to the same instant.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public void setPeriodTimeUTC(Date unixTimestamp) {
        mPeriodTimeUTC = unixTimestamp;
    }

    public void setRetailer(RetailerConfig retailer) {
        mRetailer = retailer;
    }

    public void setUtcOffSet(int utcOffSet) {
        mUtcOffSet = utcOffSet;
    }

}
