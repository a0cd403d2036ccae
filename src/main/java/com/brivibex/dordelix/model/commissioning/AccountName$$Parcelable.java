/*
 * Lets an AccountName travel in an Android Parcel by wrapping it as a Parcelable. writeToParcel
 * and CREATOR each start a fresh IdentityCollection and hand off to the static write and read.
 * Other wrappers can call write and read with a collection they share. Each object goes out as an
 * identity int, followed by name, customer id and id only the first time it appears in that
 * collection, and read mirrors this so it can hand back an instance it already built.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AccountName$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.AccountName> {

    private com.brivibex.dordelix.model.commissioning.AccountName accountName;

    public AccountName$$Parcelable(com.brivibex.dordelix.model.commissioning.AccountName name) {
        accountName = name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(accountName, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.commissioning.AccountName name, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 means this instance has not been written in the current pass. A repeat
        // writes only its identity, and the reader turns that identity back into the same object.
        int identity = identityMap.getKey(name);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new identity is written before the fields, because read uses this first int to
            // decide whether fields follow.
            parcel.writeInt(identityMap.put(name));
            // The write order must match the reads in read exactly: string, then customer id, then
            // id.
            parcel.writeString(name.getName());
            parcel.writeInt(name.getCustomerId());
            parcel.writeInt(name.getId());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.AccountName getParcel() {
        return accountName;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.AccountName$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.AccountName$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.AccountName$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.commissioning.AccountName$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.AccountName$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.commissioning.AccountName$$Parcelable[size];
        }
    };

    public static com.brivibex.dordelix.model.commissioning.AccountName read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.AccountName) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.AccountName name;
        // The empty instance is registered under a reserved key before its fields are read. It is
        // mapped to the parcel identity only after all three fields are set, so a lookup by that
        // identity finds a finished object.
        int reservation = identityMap.reserve();
        name = new com.brivibex.dordelix.model.commissioning.AccountName();
        identityMap.put(reservation, name);
        name.setName(parcel.readString());
        name.setCustomerId(parcel.readInt());
        name.setId(parcel.readInt());
        identityMap.put(identity, name);
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
