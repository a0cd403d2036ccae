/*
 * Parcels a CoolerConfig field by field: strings through writeString, ids and shelf count as plain
 * ints, and each Boolean as a marker plus a value. read must consume values in exactly the order
 * write produces them, since the stream carries no field names. The identity key written first
 * lets a config that appears twice in one parcel be written once and restored as one shared
 * instance.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CoolerConfig$$Parcelable implements Parcelable, ParcelWrapper<CoolerConfig> {
    public static final Parcelable.Creator<CoolerConfig$$Parcelable> CREATOR = new Parcelable.Creator<CoolerConfig$$Parcelable>() {
        @Override // android.os.Parcelable.Creator
        public CoolerConfig$$Parcelable createFromParcel(Parcel parcel) {
            return new CoolerConfig$$Parcelable(CoolerConfig$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override // android.os.Parcelable.Creator
        public CoolerConfig$$Parcelable[] newArray(int i) {
            return new CoolerConfig$$Parcelable[i];
        }
    };
    private CoolerConfig coolerConfig$$0;

    public CoolerConfig$$Parcelable(CoolerConfig coolerConfig) {
        this.coolerConfig$$0 = coolerConfig;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // org.parceler.ParcelWrapper
    public CoolerConfig getParcel() {
        return this.coolerConfig$$0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        write(this.coolerConfig$$0, parcel, i, new IdentityCollection());
    }

    /**
     * A known key returns the config already rebuilt, and a reserved one throws because the config
     * would be needed during its own construction. Otherwise a new config is registered before its
     * fields are read.
     */
    public static CoolerConfig read(Parcel parcel, IdentityCollection identityCollection) {
        int readInt = parcel.readInt();
        if (identityCollection.containsKey(readInt)) {
            if (identityCollection.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CoolerConfig) identityCollection.get(readInt);
        }
        int reserve = identityCollection.reserve();
        CoolerConfig coolerConfig = new CoolerConfig();
        identityCollection.put(reserve, coolerConfig);
        coolerConfig.setCustomerAssetId(parcel.readString());
        // Int fields carry no null marker: whatever the config held, including the -1 default of
        // an unset id, is restored unchanged.
        coolerConfig.setShelfCount(parcel.readInt());
        coolerConfig.setDeviceCategoryId(parcel.readInt());
        coolerConfig.setPositionId(parcel.readInt());
        coolerConfig.setModelId(parcel.readInt());
        coolerConfig.setSerial(parcel.readString());
        // A negative marker restores null; otherwise the next int decides, with 1 as true and
        // anything else as false. The second readInt runs only when the marker is non-negative,
        // matching write. Example: FALSE arrives as 1, 0, and null as -1 alone.
        coolerConfig.setIsLocatedNextToCompetitorCooler(parcel.readInt() < 0 ? null : Boolean.valueOf(parcel.readInt() == 1));
        coolerConfig.setCondensorNumber(parcel.readString());
        coolerConfig.setIsLocatedNextToOtherCooler(parcel.readInt() < 0 ? null : Boolean.valueOf(parcel.readInt() == 1));
        coolerConfig.setChannelId(parcel.readInt());
        coolerConfig.setCoolerOtherModelName(parcel.readString());
        coolerConfig.setOEMAssetId(parcel.readString());
        // Re-registers the finished config under the key from the stream for later references in
        // the same parcel.
        identityCollection.put(readInt, coolerConfig);
        return coolerConfig;
    }

    /**
     * Writes only the key when this config was already written through identityCollection.
     */
    public static void write(CoolerConfig coolerConfig, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(coolerConfig);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityCollection.put(coolerConfig));
        parcel.writeString(coolerConfig.getCustomerAssetId());
        parcel.writeInt(coolerConfig.getShelfCount());
        parcel.writeInt(coolerConfig.getDeviceCategoryId());
        parcel.writeInt(coolerConfig.getPositionId());
        parcel.writeInt(coolerConfig.getModelId());
        parcel.writeString(coolerConfig.getSerial());
        // Null is written as the single marker -1; a value is written as marker 1 followed by 1
        // for true or 0 for false.
        if (coolerConfig.getIsLocatedNextToCompetitorCooler() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coolerConfig.getIsLocatedNextToCompetitorCooler().booleanValue() ? 1 : 0);
        }
        parcel.writeString(coolerConfig.getCondensorNumber());
        if (coolerConfig.getIsLocatedNextToOtherCooler() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(coolerConfig.getIsLocatedNextToOtherCooler().booleanValue() ? 1 : 0);
        }
        parcel.writeInt(coolerConfig.getChannelId());
        parcel.writeString(coolerConfig.getCoolerOtherModelName());
        parcel.writeString(coolerConfig.getOEMAssetId());
    }
}
