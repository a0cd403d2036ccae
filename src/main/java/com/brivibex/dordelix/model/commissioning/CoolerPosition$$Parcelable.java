/*
 * Carries a CoolerPosition through an Android Parcel as its name, customer id and id. write and
 * read share an IdentityCollection that gives each instance an int key: the first time an instance
 * appears, its key is followed by the three fields; later it appears as the key alone.
 * writeToParcel and createFromParcel each begin with an empty collection, so instances are shared
 * only inside one write or read. Any change to the fields written must be mirrored in read.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CoolerPosition$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.CoolerPosition> {

    private com.brivibex.dordelix.model.commissioning.CoolerPosition coolerPosition;

    public CoolerPosition$$Parcelable(com.brivibex.dordelix.model.commissioning.CoolerPosition wrappedCoolerPosition) {
        coolerPosition = wrappedCoolerPosition;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(coolerPosition, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.commissioning.CoolerPosition coolerPosition, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(coolerPosition);
        // A CoolerPosition that is already in identityMap is written as its key alone, so references to one
        // instance stay shared after reading.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put adds the instance and returns the key it was given; writing the key before the
            // fields lets read decide from the first int whether fields follow. Order: name,
            // customer id, id.
            parcel.writeInt(identityMap.put(coolerPosition));
            parcel.writeString(coolerPosition.getName());
            parcel.writeInt(coolerPosition.getCustomerId());
            parcel.writeInt(coolerPosition.getId());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.CoolerPosition getParcel() {
        return coolerPosition;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the wrapper from a parcel.
     */
    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.CoolerPosition$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.CoolerPosition$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.CoolerPosition$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.commissioning.CoolerPosition$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.CoolerPosition$$Parcelable[] newArray(int size) {
            // Returns an array of the requested size holding only nulls, as Parcelable.Creator
            // expects.
            return new com.brivibex.dordelix.model.commissioning.CoolerPosition$$Parcelable[size];
        }
    };

    /**
     * A known key returns the stored CoolerPosition. An unknown key builds a new CoolerPosition from the three
     * values that follow.
     */
    public static com.brivibex.dordelix.model.commissioning.CoolerPosition read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is only reserved marks a CoolerPosition whose fields are still being
            // read, so seeing it again is a loop and reading cannot go on.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.CoolerPosition) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.CoolerPosition coolerPosition;
        // Reserving a key and storing the instance under it before reading any field is what makes
        // the loop check above possible.
        int reservation = identityMap.reserve();
        coolerPosition = new com.brivibex.dordelix.model.commissioning.CoolerPosition();
        identityMap.put(reservation, coolerPosition);
        coolerPosition.setName(parcel.readString());
        coolerPosition.setCustomerId(parcel.readInt());
        // Reads in write's order; for example, written as "Window", 7, 2, it is rebuilt with name
        // Window, customer id 7 and id 2.
        coolerPosition.setId(parcel.readInt());
        // Stores the completed CoolerPosition under the parcel's key, so later occurrences reuse it.
        identityMap.put(identity, coolerPosition);
        return coolerPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
