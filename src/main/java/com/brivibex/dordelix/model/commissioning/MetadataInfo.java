/*
 * Bean describing where a unit sits in a store: store name and id, channel, position, serial
 * number, customer asset id, and whether competitors are present and how many. The three
 * competitor values are boxed so null can mean not set, distinct from false or zero, and both the
 * parcel wrapper and the JSON annotations keep that null.
 */
package com.brivibex.dordelix.model.commissioning;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class MetadataInfo {

    private String mChannel;
    /**
     * Boxed so null means not set rather than false.
     */
    private Boolean mCompetitorsInStore;
    private String mCustomerAssetId;
    /**
     * Boxed so null means not set rather than zero.
     */
    private Integer mNumberOfCompetitors;
    private String mPositionInStore;
    private Boolean mPositionedNextToCompetitors;
    private String mSerialNumber;
    private String mStoreId;
    private String mStoreName;

    public String getChannel() {
        return mChannel;
    }

    /**
     * With Jackson, ALWAYS writes this property even when it is null, overriding any mapper-wide
     * setting that drops nulls, so the JSON shows an explicit null.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Boolean getCompetitorsInStore() {
        return mCompetitorsInStore;
    }

    public String getCustomerAssetId() {
        return mCustomerAssetId;
    }

    /**
     * Serialized as an explicit null when unset rather than being left out of the JSON.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Integer getNumberOfCompetitors() {
        return mNumberOfCompetitors;
    }

    public String getPositionInStore() {
        return mPositionInStore;
    }

    /**
     * Also always included in JSON, so an unset value goes out as null instead of being dropped.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public Boolean getPositionedNextToCompetitors() {
        return mPositionedNextToCompetitors;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public String getStoreId() {
        return mStoreId;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setCompetitorsInStore(Boolean competitorsInStore) {
        mCompetitorsInStore = competitorsInStore;
    }

    public void setCustomerAssetId(String customerAssetId) {
        mCustomerAssetId = customerAssetId;
    }

    public void setNumberOfCompetitors(Integer numberOfCompetitors) {
        mNumberOfCompetitors = numberOfCompetitors;
    }

    public void setPositionInStore(String positionInStore) {
        mPositionInStore = positionInStore;
    }

    public void setPositionedNextToCompetitors(Boolean positionedNextToCompetitors) {
        mPositionedNextToCompetitors = positionedNextToCompetitors;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public void setStoreName(String storeName) {
        mStoreName = storeName;
    }

}
