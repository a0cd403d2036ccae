/*
 * Wraps a Brand as a Parcelable so it can be placed in an Android Parcel. The instance methods
 * start a new IdentityCollection, while the static write and read accept one from a caller that is
 * serializing a larger graph. The first time a brand is met, it is written as identity, name,
 * customer id and id. Later occurrences in the same collection write only the identity, which read
 * resolves to the instance it already rebuilt.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Brand$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.Brand> {

    private com.brivibex.dordelix.model.commissioning.Brand brand;

    public Brand$$Parcelable(com.brivibex.dordelix.model.commissioning.Brand wrappedBrand) {
        brand = wrappedBrand;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(brand, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.commissioning.Brand brand, Parcel parcel, int flags, IdentityCollection identityMap) {
        // Here -1 signals an unseen brand, so the full record follows. Any other value is a
        // back-reference.
        int identity = identityMap.getKey(brand);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(brand));
            // The reader depends on this sequence of a string and two ints, so a change here needs
            // the same change in read.
            parcel.writeString(brand.getName());
            parcel.writeInt(brand.getCustomerId());
            parcel.writeInt(brand.getId());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.Brand getParcel() {
        return brand;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.Brand$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.Brand$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.Brand$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.commissioning.Brand$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.Brand$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.commissioning.Brand$$Parcelable[size];
        }
    };

    public static com.brivibex.dordelix.model.commissioning.Brand read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity that is still reserved means the read has come back to an object whose
        // fields are still being filled, and it aborts rather than returning a half-built brand.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.Brand) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.Brand brand;
        // The brand is stored under the reservation first and under its parcel identity last, so
        // back-references made through that identity only ever see the completed object.
        int reservation = identityMap.reserve();
        brand = new com.brivibex.dordelix.model.commissioning.Brand();
        identityMap.put(reservation, brand);
        brand.setName(parcel.readString());
        brand.setCustomerId(parcel.readInt());
        brand.setId(parcel.readInt());
        identityMap.put(identity, brand);
        return brand;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
