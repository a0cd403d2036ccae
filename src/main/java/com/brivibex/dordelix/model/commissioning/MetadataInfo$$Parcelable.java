/*
 * Carries a MetadataInfo through an Android Parcel: an identity int, then six strings and three
 * nullable values in a fixed order that read and write must share. Boolean and Integer fields are
 * written as a flag int (-1 for null, 1 for present) followed, only when present, by the value, so
 * null survives the trip and stays distinct from false or zero. Repeats of an instance within one
 * pass are written as the identity alone and resolve back to the same object through the
 * IdentityCollection.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MetadataInfo$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.MetadataInfo> {

    /**
     * Wrapped instance; getParcel returns it unchanged.
     */
    private com.brivibex.dordelix.model.commissioning.MetadataInfo info;

    public MetadataInfo$$Parcelable(com.brivibex.dordelix.model.commissioning.MetadataInfo info) {
        this.info = info;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<MetadataInfo$$Parcelable> CREATOR = new Parcelable.Creator<MetadataInfo$$Parcelable>() {
        @Override
        public MetadataInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new MetadataInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MetadataInfo$$Parcelable[] newArray(int size) {
            return new MetadataInfo$$Parcelable[size];
        }
    };

    @SuppressWarnings("IncompleteCopyConstructor")
    public static com.brivibex.dordelix.model.commissioning.MetadataInfo read(Parcel parcel, IdentityCollection identities) {
        // A known identity means write stopped after this int, so the earlier instance is returned
        // without reading further.
        int identity = parcel.readInt();
        if (identities.containsKey(identity)) {
            // A still-reserved identity means the object is part-way through construction, so
            // reading stops with an exception.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            return (com.brivibex.dordelix.model.commissioning.MetadataInfo) identities.get(identity);
        }

        // The empty instance is placed under a reservation before any field is read, so it is
        // already registered while the fields are filled in.
        int reservation = identities.reserve();
        com.brivibex.dordelix.model.commissioning.MetadataInfo info = new com.brivibex.dordelix.model.commissioning.MetadataInfo();
        identities.put(reservation, info);
        // Field reads must follow write order exactly; the flag ints make this strict, since a
        // misplaced read consumes the wrong number of ints.
        info.setCustomerAssetId(parcel.readString());
        info.setPositionInStore(parcel.readString());
        // The first readInt is the flag and the second runs only when the flag is not negative.
        // For example, true was written as 1 then 1, giving true; null was written as -1 alone,
        // giving null with no second read.
        info.setCompetitorsInStore(parcel.readInt() < 0 ? null : parcel.readInt() == 1);
        // Same flag scheme for an Integer: 5 was written as 1 then 5 and reads back as 5, while
        // null was written as -1 and reads back as null.
        info.setNumberOfCompetitors(parcel.readInt() < 0 ? null : parcel.readInt());
        info.setSerialNumber(parcel.readString());
        info.setChannel(parcel.readString());
        info.setPositionedNextToCompetitors(parcel.readInt() < 0 ? null : parcel.readInt() == 1);
        info.setStoreName(parcel.readString());
        info.setStoreId(parcel.readString());
        // Only after every field is set is the instance stored under its stream identity, where
        // later references will find it.
        identities.put(identity, info);
        return info;
    }

    public static void write(com.brivibex.dordelix.model.commissioning.MetadataInfo info, Parcel parcel, int i, IdentityCollection identities) {
        // -1 from getKey means this info has not been written in the current pass.
        int identity = identities.getKey(info);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }

        // put registers the info and returns its new identity, which read later uses as the lookup
        // key.
        parcel.writeInt(identities.put(info));
        parcel.writeString(info.getCustomerAssetId());
        parcel.writeString(info.getPositionInStore());
        // A null Boolean is written as -1 alone; otherwise 1 is followed by 1 for true or 0 for
        // false.
        if (info.getCompetitorsInStore() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(info.getCompetitorsInStore() ? 1 : 0);
        }

        // A null count is written as -1 alone; a value is written as 1 and then the number itself,
        // so a count of -1 still round-trips.
        if (info.getNumberOfCompetitors() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(info.getNumberOfCompetitors());
        }

        parcel.writeString(info.getSerialNumber());
        parcel.writeString(info.getChannel());
        // Same flag-and-value layout as competitors in store; read relies on these values
        // appearing at exactly this position in the sequence.
        if (info.getPositionedNextToCompetitors() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(info.getPositionedNextToCompetitors() ? 1 : 0);
        }

        parcel.writeString(info.getStoreName());
        parcel.writeString(info.getStoreId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(info, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.MetadataInfo getParcel() {
        return info;
    }

}
