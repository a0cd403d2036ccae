/*
 * Wraps a CommissioningConfig so it can travel in an Android Parcel, writing each nested object
 * through that object's own wrapper. The top-level entry points create one IdentityCollection and
 * pass it down to every nested write and read. As a result, an object reachable from several
 * fields is written once and restored as a single shared instance. write and read walk the fields
 * in one fixed sequence, and the parcel has no field markers, so any change to one sequence must
 * be made to the other.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.dordelix.model.cloud.CloudCallDevicePosition$$Parcelable;
import com.brivibex.dordelix.model.cloud.NexoController$$Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.CommissioningConfig> {

    private com.brivibex.dordelix.model.commissioning.CommissioningConfig commissioningConfig;

    public CommissioningConfig$$Parcelable(com.brivibex.dordelix.model.commissioning.CommissioningConfig config) {
        commissioningConfig = config;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(commissioningConfig, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.commissioning.CommissioningConfig config, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(config);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The identity comes before everything else, and read consumes it first before
            // expecting any nested fields.
            parcel.writeInt(identityMap.put(config));
            // The sequence is beacon, offset, retailer, cooler, meta, controller, customer id,
            // device position, then period time. Each nested writer emits its own identity int, so
            // a repeated nested object costs only that int.
            BeaconConfig$$Parcelable.write(config.getBeacon(), parcel, flags, identityMap);
            parcel.writeInt(config.getUtcOffSet());
            RetailerConfig$$Parcelable.write(config.getRetailer(), parcel, flags, identityMap);
            CoolerConfig$$Parcelable.write(config.getCooler(), parcel, flags, identityMap);
            MetaConfig$$Parcelable.write(config.getMeta(), parcel, flags, identityMap);
            NexoController$$Parcelable.write(config.getNexoController(), parcel, flags, identityMap);
            parcel.writeInt(config.getCustomerId());
            CloudCallDevicePosition$$Parcelable.write(config.getDevicePosition(), parcel, flags, identityMap);
            // The Date goes through Java serialization, which also carries a null date, and read
            // casts the result back to Date.
            parcel.writeSerializable(config.getPeriodTimeUTC());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.CommissioningConfig getParcel() {
        return commissioningConfig;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.CommissioningConfig$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.CommissioningConfig$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.CommissioningConfig$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.commissioning.CommissioningConfig$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.CommissioningConfig$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.commissioning.CommissioningConfig$$Parcelable[size];
        }
    };

    public static com.brivibex.dordelix.model.commissioning.CommissioningConfig read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.CommissioningConfig) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.CommissioningConfig config;
        // The empty config is registered before any nested read, so all nested readers share one
        // collection while it is being filled. The parcel identity is mapped only after the last
        // field has been read.
        int reservation = identityMap.reserve();
        config = new com.brivibex.dordelix.model.commissioning.CommissioningConfig();
        identityMap.put(reservation, config);
        // These reads must follow the order used in write exactly. Swapping any two would feed one
        // field's bytes to another and misalign everything after it.
        config.setBeacon(BeaconConfig$$Parcelable.read(parcel, identityMap));
        config.setUtcOffSet(parcel.readInt());
        config.setRetailer(RetailerConfig$$Parcelable.read(parcel, identityMap));
        config.setCooler(CoolerConfig$$Parcelable.read(parcel, identityMap));
        config.setMeta(MetaConfig$$Parcelable.read(parcel, identityMap));
        config.setNexoController(NexoController$$Parcelable.read(parcel, identityMap));
        config.setCustomerId(parcel.readInt());
        config.setDevicePosition(CloudCallDevicePosition$$Parcelable.read(parcel, identityMap));
        config.setPeriodTimeUTC((Date) parcel.readSerializable());
        identityMap.put(identity, config);
        return config;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
