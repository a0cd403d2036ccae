package com.brivibex.dordelix.model.commissioning;

/**
 * The asset block read from a controller: the customer's asset id, the commissioning type marker
 * byte and the owner's customer id. The last flag is set when the customer id is held in the old
 * OEM form (two binary bytes after the marker) that the controller must be re-encoded from.
 */
public class AssetData {
    private final String assetId;
    private final byte commissioningTypeMarker;
    private final int customerId;
    private final boolean customerIdInOldOemFormat;

    public AssetData(String assetId, byte commissioningTypeMarker, int customerId, boolean customerIdInOldOemFormat) {
        this.assetId = assetId;
        this.commissioningTypeMarker = commissioningTypeMarker;
        this.customerId = customerId;
        this.customerIdInOldOemFormat = customerIdInOldOemFormat;
    }

    public String getAssetId() {
        return assetId;
    }

    public byte getCommissioningTypeMarker() {
        return commissioningTypeMarker;
    }

    public int getCustomerId() {
        return customerId;
    }

    public boolean isCustomerIdInOldOemFormat() {
        return customerIdInOldOemFormat;
    }
}
