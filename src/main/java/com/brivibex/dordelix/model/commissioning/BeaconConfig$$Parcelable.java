/*
 * Parceler wrapper that flattens a BeaconConfig into a Parcel and builds it back. write and read
 * share an IdentityCollection for one pass. The first time an instance appears, its key and fields
 * are written; after that only the key is written. On reading, a known key returns the object
 * already built, so shared references come back as one object.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BeaconConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.BeaconConfig> {

    private com.brivibex.dordelix.model.commissioning.BeaconConfig beaconConfig;

    public BeaconConfig$$Parcelable(com.brivibex.dordelix.model.commissioning.BeaconConfig wrappedBeaconConfig) {
        beaconConfig = wrappedBeaconConfig;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(beaconConfig, parcel, flags, new IdentityCollection());
    }

    /**
     * The order is key, UUID, major, minor; read follows it. A null config is written as the key
     * the IdentityCollection holds for null, and reads back as null.
     */
    public static void write(com.brivibex.dordelix.model.commissioning.BeaconConfig beaconConfig, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not seen in this pass; any other key means it was
        // already written, so only that key goes out.
        int identity = identityMap.getKey(beaconConfig);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new key, which precedes the fields so
            // read can tell a first occurrence from a back reference.
            parcel.writeInt(identityMap.put(beaconConfig));
            parcel.writeString(beaconConfig.getUUID());
            parcel.writeInt(beaconConfig.getMajor());
            parcel.writeInt(beaconConfig.getMinor());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.BeaconConfig getParcel() {
        return beaconConfig;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts a fresh IdentityCollection, so keys only refer within
            // one parcel.
            return new com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable[size];
        }
    };

    public static com.brivibex.dordelix.model.commissioning.BeaconConfig read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means its object is still being built, so the reference would point
            // into an unfinished instance; reading stops with an error.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.BeaconConfig) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.BeaconConfig beaconConfig;
        // The reservation is made before the fields are read, so a reference met while filling
        // them is caught as a loop.
        int reservation = identityMap.reserve();
        beaconConfig = new com.brivibex.dordelix.model.commissioning.BeaconConfig();
        identityMap.put(reservation, beaconConfig);
        beaconConfig.setUUID(parcel.readString());
        beaconConfig.setMajor(parcel.readInt());
        beaconConfig.setMinor(parcel.readInt());
        // The finished object is stored under the key from the parcel, where later back references
        // to it will look.
        identityMap.put(identity, beaconConfig);
        return beaconConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
