/*
 * Passes a DeviceCategory through an Android Parcel by its name, customer id and id. write and
 * read share an IdentityCollection mapping each instance to an int key: on first sight the key is
 * written with the three fields, on repeats the key alone, so shared references come back shared.
 * writeToParcel and createFromParcel each start with an empty collection, so the sharing covers
 * one write or one read only. Write order and read order have to stay identical.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DeviceCategory$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.DeviceCategory> {

    private com.brivibex.dordelix.model.commissioning.DeviceCategory deviceCategory;

    public DeviceCategory$$Parcelable(com.brivibex.dordelix.model.commissioning.DeviceCategory wrappedDeviceCategory) {
        deviceCategory = wrappedDeviceCategory;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(deviceCategory, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.commissioning.DeviceCategory deviceCategory, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(deviceCategory);
        // A DeviceCategory that is already in identityMap is written as its key alone, so references to one
        // instance stay shared after reading.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put records the instance and returns its new key; the key is written ahead of the
            // fields so read can tell a first occurrence from a repeat before reading further,
            // then name, customer id and id follow.
            parcel.writeInt(identityMap.put(deviceCategory));
            parcel.writeString(deviceCategory.getName());
            parcel.writeInt(deviceCategory.getCustomerId());
            parcel.writeInt(deviceCategory.getId());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.DeviceCategory getParcel() {
        return deviceCategory;
    }

    /**
     * Android finds the wrapper's static CREATOR by name when rebuilding it from a parcel.
     */
    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.DeviceCategory$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.DeviceCategory$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.DeviceCategory$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.commissioning.DeviceCategory$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.DeviceCategory$$Parcelable[] newArray(int size) {
            // Gives an array of the asked size filled with nulls, as Parcelable.Creator requires.
            return new com.brivibex.dordelix.model.commissioning.DeviceCategory$$Parcelable[size];
        }
    };

    /**
     * A known key returns the stored DeviceCategory. An unknown key builds a new DeviceCategory from the three
     * values that follow.
     */
    public static com.brivibex.dordelix.model.commissioning.DeviceCategory read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means that DeviceCategory is still under construction, so meeting it
            // again is a self-reference and reading throws.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.DeviceCategory) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.DeviceCategory deviceCategory;
        // The new instance is stored under a reservation before its fields are read, which is what
        // lets the check above spot a loop.
        int reservation = identityMap.reserve();
        deviceCategory = new com.brivibex.dordelix.model.commissioning.DeviceCategory();
        identityMap.put(reservation, deviceCategory);
        deviceCategory.setName(parcel.readString());
        deviceCategory.setCustomerId(parcel.readInt());
        // Same order as write; written as "Upright", 5, 9, it comes back with name Upright,
        // customer id 5 and id 9.
        deviceCategory.setId(parcel.readInt());
        // Stores the completed DeviceCategory under the parcel's key, so later occurrences reuse it.
        identityMap.put(identity, deviceCategory);
        return deviceCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
