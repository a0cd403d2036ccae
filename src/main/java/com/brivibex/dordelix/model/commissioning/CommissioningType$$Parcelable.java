/*
 * Parcels a CommissioningType as its constant name behind an identity key, so a constant written
 * again in the same parcel costs only its key. Unlike the class wrappers, read reserves no slot
 * first, since an enum has no fields that could refer back to it.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningType$$Parcelable implements Parcelable, ParcelWrapper<CommissioningType> {
    public static final Parcelable.Creator<CommissioningType$$Parcelable> CREATOR = new Parcelable.Creator<CommissioningType$$Parcelable>() {
        @Override // android.os.Parcelable.Creator
        public CommissioningType$$Parcelable createFromParcel(Parcel parcel) {
            return new CommissioningType$$Parcelable(CommissioningType$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override // android.os.Parcelable.Creator
        public CommissioningType$$Parcelable[] newArray(int i) {
            return new CommissioningType$$Parcelable[i];
        }
    };
    private CommissioningType commissioningType$$0;

    public CommissioningType$$Parcelable(CommissioningType commissioningType) {
        this.commissioningType$$0 = commissioningType;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // org.parceler.ParcelWrapper
    public CommissioningType getParcel() {
        return this.commissioningType$$0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        write(this.commissioningType$$0, parcel, i, new IdentityCollection());
    }

    /**
     * A key already present returns the stored constant; otherwise the name string follows. A null
     * name restores null, and a name that is not a CommissioningType constant makes Enum.valueOf
     * throw IllegalArgumentException, so renaming a constant breaks reading parcels that carry the
     * old name.
     */
    public static CommissioningType read(Parcel parcel, IdentityCollection identityCollection) {
        int readInt = parcel.readInt();
        if (identityCollection.containsKey(readInt)) {
            if (identityCollection.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CommissioningType) identityCollection.get(readInt);
        }
        String readString = parcel.readString();
        CommissioningType commissioningType = readString == null ? null : Enum.valueOf(CommissioningType.class, readString);
        identityCollection.put(readInt, commissioningType);
        return commissioningType;
    }

    /**
     * Constants are written by name() rather than ordinal, so reordering the enum leaves the
     * encoding unchanged; a null type is written as a null string.
     */
    public static void write(CommissioningType commissioningType, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(commissioningType);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identityCollection.put(commissioningType));
            parcel.writeString(commissioningType == null ? null : commissioningType.name());
        }
    }
}
