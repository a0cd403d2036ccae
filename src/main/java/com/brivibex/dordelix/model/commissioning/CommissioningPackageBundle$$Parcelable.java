/*
 * Parcels a CommissioningPackageBundle: a save date followed by a map from integer keys to
 * commissioning packages. write emits the bundle's identity key, the date as a Serializable and
 * the entry count. It then writes, for each entry, a key marker, the key and the package, and read
 * consumes the same sequence to rebuild a HashMap. Packages go through
 * CommissioningPackage$$Parcelable with the same IdentityCollection, so one package stored under
 * two keys is written once and restored as one shared instance.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningPackageBundle$$Parcelable implements Parcelable, ParcelWrapper<CommissioningPackageBundle> {
    /**
     * Android rebuilds the wrapper here, starting a new IdentityCollection for each parcel.
     */
    public static final Parcelable.Creator<CommissioningPackageBundle$$Parcelable> CREATOR = new Parcelable.Creator<CommissioningPackageBundle$$Parcelable>() {
        @Override // android.os.Parcelable.Creator
        public CommissioningPackageBundle$$Parcelable createFromParcel(Parcel parcel) {
            return new CommissioningPackageBundle$$Parcelable(CommissioningPackageBundle$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override // android.os.Parcelable.Creator
        public CommissioningPackageBundle$$Parcelable[] newArray(int i) {
            return new CommissioningPackageBundle$$Parcelable[i];
        }
    };
    private CommissioningPackageBundle commissioningPackageBundle$$0;

    public CommissioningPackageBundle$$Parcelable(CommissioningPackageBundle commissioningPackageBundle) {
        this.commissioningPackageBundle$$0 = commissioningPackageBundle;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // org.parceler.ParcelWrapper
    public CommissioningPackageBundle getParcel() {
        return this.commissioningPackageBundle$$0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        write(this.commissioningPackageBundle$$0, parcel, i, new IdentityCollection());
    }

    /**
     * Returns the instance already rebuilt for a known key, or throws when that key is only
     * reserved, because the bundle would be needed during its own construction.
     */
    public static CommissioningPackageBundle read(Parcel parcel, IdentityCollection identityCollection) {
        int readInt = parcel.readInt();
        if (identityCollection.containsKey(readInt)) {
            if (identityCollection.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CommissioningPackageBundle) identityCollection.get(readInt);
        }
        // The empty bundle is registered before the map is read, so a package that refers back to
        // it can resolve during the entry loop.
        int reserve = identityCollection.reserve();
        CommissioningPackageBundle commissioningPackageBundle = new CommissioningPackageBundle();
        identityCollection.put(reserve, commissioningPackageBundle);
        // The date is read first because write puts it first; readSerializable gives null back
        // when null was written.
        commissioningPackageBundle.setSaveDate((Date) parcel.readSerializable());
        int readInt2 = parcel.readInt();
        if (readInt2 < 0) {
            commissioningPackageBundle.setCommissioningPackages(null);
        } else {
            // The entry count sizes the HashMap through MapsUtil.initialHashMapCapacity; a
            // negative count instead restores a null map.
            HashMap<Integer, CommissioningPackage> hashMap = new HashMap<>(MapsUtil.initialHashMapCapacity(readInt2));
            int i = 0;
            while (i < readInt2) {
                // The first readInt is the key marker. The second, read only when the marker is
                // non-negative, is the key itself, and Java evaluates the key argument before the
                // package. Example: entry 7 → package arrives as 1, 7, then the package record; a
                // null key arrives as -1 and becomes null.
                hashMap.put(parcel.readInt() >= 0 ? Integer.valueOf(parcel.readInt()) : null, CommissioningPackage$$Parcelable.read(parcel, identityCollection));
                i++;
            }
            commissioningPackageBundle.setCommissioningPackages(hashMap);
        }
        identityCollection.put(readInt, commissioningPackageBundle);
        return commissioningPackageBundle;
    }

    public static void write(CommissioningPackageBundle commissioningPackageBundle, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(commissioningPackageBundle);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityCollection.put(commissioningPackageBundle));
        parcel.writeSerializable(commissioningPackageBundle.getSaveDate());
        // A null map ends the record after the -1 count, which read turns back into null.
        if (commissioningPackageBundle.getCommissioningPackages() == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(commissioningPackageBundle.getCommissioningPackages().size());
        for (Map.Entry<Integer, CommissioningPackage> entry : commissioningPackageBundle.getCommissioningPackages().entrySet()) {
            // A null key is written as -1 with no key value after it; a present key is written as
            // 1 followed by its int, matching the two-step read.
            if (entry.getKey() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(1);
                parcel.writeInt(entry.getKey().intValue());
            }
            CommissioningPackage$$Parcelable.write(entry.getValue(), parcel, i, identityCollection);
        }
    }
}
