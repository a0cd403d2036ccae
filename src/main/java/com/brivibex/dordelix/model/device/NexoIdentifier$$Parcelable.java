/*
 * Parcels a NexoIdentifier through an identity map. Each identifier in a write gets a number, and
 * a repeat is written as that number alone, so reading returns the shared instance. A first
 * sighting is followed by bricked, serial number, branded, major, minor, name and partial, with
 * each boolean written as the int 1 or 0. read consumes the same sequence, so write and read must
 * change together.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoIdentifier$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.device.NexoIdentifier> {

    private com.brivibex.dordelix.model.device.NexoIdentifier nexoIdentifier;

    public NexoIdentifier$$Parcelable(com.brivibex.dordelix.model.device.NexoIdentifier identifier) {
        nexoIdentifier = identifier;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable.write(nexoIdentifier, parcel, flags, new IdentityCollection());
    }

    /**
     * getKey returns -1 for an identifier not yet written. put then registers it and returns the
     * new number, which is written ahead of its fields.
     */
    public static void write(com.brivibex.dordelix.model.device.NexoIdentifier identifier, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(identifier);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap .put(identifier));
            // The field order must match the reads in read, because any mismatch shifts every
            // following value.
            parcel.writeInt(identifier.isBricked() ? 1 : 0);
            parcel.writeString(identifier.getSerialNumber());
            parcel.writeInt(identifier.isBranded() ? 1 : 0);
            parcel.writeInt(identifier.getMajor());
            parcel.writeInt(identifier.getMinor());
            parcel.writeString(identifier.getName());
            parcel.writeInt(identifier.isPartial() ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.brivibex.dordelix.model.device.NexoIdentifier getParcel() {
        return nexoIdentifier;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable>() {

        public com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable[size];
        }
    };

    /**
     * Rebuilds the identifier through the no-argument constructor and the setters. A field added
     * to NexoIdentifier reaches the parcel only if both this method and write are extended.
     */
    public static com.brivibex.dordelix.model.device.NexoIdentifier read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap .containsKey(identity)) {
            // A reserved identity is registered but not yet filled in. Returning it would hand out
            // a partial object, so reading stops with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.device.NexoIdentifier) identityMap .get(identity);
        } else {
            // The new object is stored under the reserved key before any field is read, then
            // stored again under the parcel's identity once all its fields are read.
            int key = identityMap.reserve();
            com.brivibex.dordelix.model.device.NexoIdentifier identifier = new com.brivibex.dordelix.model.device.NexoIdentifier();
            identityMap .put(key, identifier);
            // Only 1 counts as true, which matches the 1 or 0 that write puts.
            identifier.setBricked(parcel.readInt() == 1);
            identifier.setSerialNumber(parcel.readString());
            identifier.setBranded(parcel.readInt() == 1);
            identifier.setMajor(parcel.readInt());
            identifier.setMinor(parcel.readInt());
            identifier.setName(parcel.readString());
            identifier.setPartial(parcel.readInt() == 1);
            identityMap .put(identity, identifier);
            return identifier;
        }
    }
}
