/*
 * Holds a controller's device identifier, customer asset id and firmware version, and derives its
 * serial number from them. When the identifier reports itself bricked and an asset id is present,
 * CorruptedNexoIdConverter rebuilds the serial from both. Otherwise the identifier's own serial is
 * used. equals and hashCode both use that derived serial plus the firmware version, so the asset
 * id counts only through a bricked identifier. Jackson ignores the identifier accessors, while
 * Parceler's bean mode sets every field through the setters.
 */
package com.brivibex.dordelix.model.cloud;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.scanner.CorruptedNexoIdConverter;
import com.brivibex.dordelix.utils.ObjectHelper;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class NexoController {

    private NexoIdentifier mNexoIdentifier;
    private String mCustomerAssetId;
    private String mFirmwareVersion;

    public NexoController() {
    }

    public String getCustomerAssetId() {
        return mCustomerAssetId;
    }

    public void setCustomerAssetId(String customerAssetId) {
        mCustomerAssetId = customerAssetId;
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    @JsonIgnore
    public NexoIdentifier getNexoIdentifier() {
        return mNexoIdentifier;
    }

    @JsonIgnore
    public void setNexoIdentifier(NexoIdentifier nexoIdentifier) {
        mNexoIdentifier = nexoIdentifier;
    }

    public String getSerialNumber() {
        // a bricked controller's id is rebuilt from the customer asset id
        if (mNexoIdentifier != null && mCustomerAssetId != null && mNexoIdentifier.isBricked()) {
            String serial = CorruptedNexoIdConverter.convertCorruptedNexoIdWithAssetIdToNexoSerialNumber(
                    mNexoIdentifier.getSerialNumber(), mCustomerAssetId);
            return serial;

        } else if (mNexoIdentifier != null) {
            return mNexoIdentifier.getSerialNumber();
        }
        // With no identifier set the result is null, even if an asset id is present.
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a NexoController.
        if (NexoController.class != obj.getClass()) {
            return false;
        }
        final NexoController other = (NexoController) obj;
        return ObjectHelper.equals(this.getSerialNumber(), other.getSerialNumber())
                && ObjectHelper.equals(this.mFirmwareVersion, other.mFirmwareVersion);
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hashCode(getSerialNumber(), mFirmwareVersion);
    }
}
