/*
 * Copies a CommissioningPackage into an Android Parcel and rebuilds it from one, so the package
 * can travel wrapped in a Parcelable. write emits an identity key, then each list as a length
 * followed by its elements, with the customer name between device categories and account names.
 * read consumes the same values in the same order, so a field added to one method must be added to
 * the other at the same position. Both methods pass one IdentityCollection through the element
 * classes' read and write, so an object reached twice is written once and later occurrences are
 * just its key.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CommissioningPackage$$Parcelable implements Parcelable, ParcelWrapper<CommissioningPackage> {
    /**
     * Android calls createFromParcel to rebuild the wrapper; each call starts a new
     * IdentityCollection, so keys from one parcel never resolve against objects from another.
     */
    public static final Parcelable.Creator<CommissioningPackage$$Parcelable> CREATOR = new Parcelable.Creator<CommissioningPackage$$Parcelable>() {
        @Override // android.os.Parcelable.Creator
        public CommissioningPackage$$Parcelable createFromParcel(Parcel parcel) {
            return new CommissioningPackage$$Parcelable(CommissioningPackage$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override // android.os.Parcelable.Creator
        public CommissioningPackage$$Parcelable[] newArray(int i) {
            return new CommissioningPackage$$Parcelable[i];
        }
    };
    /**
     * The wrapped package; getParcel hands back this same reference and writeToParcel serializes
     * it.
     */
    private CommissioningPackage commissioningPackage$$0;

    public CommissioningPackage$$Parcelable(CommissioningPackage commissioningPackage) {
        this.commissioningPackage$$0 = commissioningPackage;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override // org.parceler.ParcelWrapper
    public CommissioningPackage getParcel() {
        return this.commissioningPackage$$0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Each top-level write gets its own IdentityCollection, matching the fresh one
        // createFromParcel uses; the flags value i is passed down to every element write.
        write(this.commissioningPackage$$0, parcel, i, new IdentityCollection());
    }

    /**
     * Reads the key that write put first. A key already known in this parcel returns the instance
     * built for it. A key that is still only reserved means the object is needed inside its own
     * construction, and reading stops with ParcelerRuntimeException.
     */
    public static CommissioningPackage read(Parcel parcel, IdentityCollection identityCollection) {
        int readInt = parcel.readInt();
        if (identityCollection.containsKey(readInt)) {
            if (identityCollection.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (CommissioningPackage) identityCollection.get(readInt);
        }
        // The empty package is registered under a reserved key before any list is read, so a
        // nested element that refers back to it can be looked up in identityCollection during the
        // loops below.
        int reserve = identityCollection.reserve();
        CommissioningPackage commissioningPackage = new CommissioningPackage();
        identityCollection.put(reserve, commissioningPackage);
        int readInt2 = parcel.readInt();
        // A negative count restores a null list, while 0 yields an empty ArrayList, so null and
        // empty stay distinct after the round trip. Example: two cooler models arrive as 2
        // followed by two CoolerModel records.
        if (readInt2 < 0) {
            commissioningPackage.setCoolerModels(null);
        } else {
            // The count presizes the list. Each element is read with the shared
            // identityCollection, so a model already read earlier in this parcel comes back as the
            // same instance.
            ArrayList<CoolerModel> arrayList = new ArrayList<>(readInt2);
            for (int i = 0; i < readInt2; i++) {
                arrayList.add(CoolerModel$$Parcelable.read(parcel, identityCollection));
            }
            commissioningPackage.setCoolerModels(arrayList);
        }
        int readInt3 = parcel.readInt();
        if (readInt3 < 0) {
            commissioningPackage.setCoolerPositions(null);
        } else {
            ArrayList<CoolerPosition> arrayList2 = new ArrayList<>(readInt3);
            for (int i2 = 0; i2 < readInt3; i2++) {
                arrayList2.add(CoolerPosition$$Parcelable.read(parcel, identityCollection));
            }
            commissioningPackage.setCoolerPositions(arrayList2);
        }
        int readInt4 = parcel.readInt();
        if (readInt4 < 0) {
            commissioningPackage.setBrands(null);
        } else {
            ArrayList<Brand> arrayList3 = new ArrayList<>(readInt4);
            for (int i3 = 0; i3 < readInt4; i3++) {
                arrayList3.add(Brand$$Parcelable.read(parcel, identityCollection));
            }
            commissioningPackage.setBrands(arrayList3);
        }
        int readInt5 = parcel.readInt();
        if (readInt5 < 0) {
            commissioningPackage.setChannels(null);
        } else {
            ArrayList<Channel> arrayList4 = new ArrayList<>(readInt5);
            for (int i4 = 0; i4 < readInt5; i4++) {
                arrayList4.add(Channel$$Parcelable.read(parcel, identityCollection));
            }
            commissioningPackage.setChannels(arrayList4);
        }
        int readInt6 = parcel.readInt();
        if (readInt6 < 0) {
            commissioningPackage.setDeviceCategories(null);
        } else {
            ArrayList<DeviceCategory> arrayList5 = new ArrayList<>(readInt6);
            for (int i5 = 0; i5 < readInt6; i5++) {
                arrayList5.add(DeviceCategory$$Parcelable.read(parcel, identityCollection));
            }
            commissioningPackage.setDeviceCategories(arrayList5);
        }
        // The customer name sits between device categories and account names in the stream,
        // matching write; readString returns null when null was written.
        commissioningPackage.setCustomerName(parcel.readString());
        int readInt7 = parcel.readInt();
        if (readInt7 < 0) {
            commissioningPackage.setAccountNames(null);
        } else {
            ArrayList<AccountName> arrayList6 = new ArrayList<>(readInt7);
            for (int i6 = 0; i6 < readInt7; i6++) {
                arrayList6.add(AccountName$$Parcelable.read(parcel, identityCollection));
            }
            commissioningPackage.setAccountNames(arrayList6);
        }
        // Registers the finished package under the key from the stream, so later references to
        // that key in the same parcel return this instance.
        identityCollection.put(readInt, commissioningPackage);
        return commissioningPackage;
    }

    /**
     * Writes only the existing key when this package was already written through
     * identityCollection; otherwise it writes a new key followed by every field. read tells the
     * two cases apart by whether it already knows the key.
     */
    public static void write(CommissioningPackage commissioningPackage, Parcel parcel, int i, IdentityCollection identityCollection) {
        int key = identityCollection.getKey(commissioningPackage);
        if (key != -1) {
            parcel.writeInt(key);
            return;
        }
        parcel.writeInt(identityCollection.put(commissioningPackage));
        // A null list is written as -1, which read turns back into null; otherwise the size goes
        // first so read knows how many element records follow.
        if (commissioningPackage.getCoolerModels() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(commissioningPackage.getCoolerModels().size());
            Iterator<CoolerModel> it = commissioningPackage.getCoolerModels().iterator();
            while (it.hasNext()) {
                CoolerModel$$Parcelable.write(it.next(), parcel, i, identityCollection);
            }
        }
        if (commissioningPackage.getCoolerPositions() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(commissioningPackage.getCoolerPositions().size());
            Iterator<CoolerPosition> it2 = commissioningPackage.getCoolerPositions().iterator();
            while (it2.hasNext()) {
                CoolerPosition$$Parcelable.write(it2.next(), parcel, i, identityCollection);
            }
        }
        if (commissioningPackage.getBrands() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(commissioningPackage.getBrands().size());
            Iterator<Brand> it3 = commissioningPackage.getBrands().iterator();
            while (it3.hasNext()) {
                Brand$$Parcelable.write(it3.next(), parcel, i, identityCollection);
            }
        }
        if (commissioningPackage.getChannels() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(commissioningPackage.getChannels().size());
            Iterator<Channel> it4 = commissioningPackage.getChannels().iterator();
            while (it4.hasNext()) {
                Channel$$Parcelable.write(it4.next(), parcel, i, identityCollection);
            }
        }
        if (commissioningPackage.getDeviceCategories() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(commissioningPackage.getDeviceCategories().size());
            Iterator<DeviceCategory> it5 = commissioningPackage.getDeviceCategories().iterator();
            while (it5.hasNext()) {
                DeviceCategory$$Parcelable.write(it5.next(), parcel, i, identityCollection);
            }
        }
        // writeString accepts null, so the name needs no separate null marker.
        parcel.writeString(commissioningPackage.getCustomerName());
        // Account names are the last field, so the null case can return straight after its -1.
        if (commissioningPackage.getAccountNames() == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(commissioningPackage.getAccountNames().size());
        Iterator<AccountName> it6 = commissioningPackage.getAccountNames().iterator();
        while (it6.hasNext()) {
            AccountName$$Parcelable.write(it6.next(), parcel, i, identityCollection);
        }
    }
}
