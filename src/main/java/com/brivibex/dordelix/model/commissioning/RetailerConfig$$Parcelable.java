/*
 * Carries a RetailerConfig through an Android Parcel as an identity int followed by competitor
 * cooler count, two nullable Booleans, name, other cooler count and store id. The counts are plain
 * ints written directly, while each Boolean gets a flag int (-1 for null, 1 for present) and then
 * a 1 or 0 only when present. read consumes the exact same sequence and fills a new bean through
 * its setters. An IdentityCollection shared for one pass turns repeat instances into an
 * identity-only record that reads back as the same object.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RetailerConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.RetailerConfig> {

    /**
     * Wrapped instance; getParcel returns this same reference.
     */
    private com.brivibex.dordelix.model.commissioning.RetailerConfig config;

    public RetailerConfig$$Parcelable(com.brivibex.dordelix.model.commissioning.RetailerConfig config) {
        this.config = config;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<RetailerConfig$$Parcelable> CREATOR = new Parcelable.Creator<RetailerConfig$$Parcelable>() {
        @Override
        public RetailerConfig$$Parcelable createFromParcel(Parcel parcel) {
            return new RetailerConfig$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public RetailerConfig$$Parcelable[] newArray(int size) {
            return new RetailerConfig$$Parcelable[size];
        }
    };

    @SuppressWarnings("IncompleteCopyConstructor")
    public static com.brivibex.dordelix.model.commissioning.RetailerConfig read(Parcel parcel, IdentityCollection identities) {
        // The leading int is the identity; if it is already known, write emitted nothing more for
        // it, so the existing instance is returned.
        int identity = parcel.readInt();
        if (identities.containsKey(identity)) {
            // A still-reserved identity is an object whose fields are still being read, so reading
            // stops rather than returning a half-built config.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            return (com.brivibex.dordelix.model.commissioning.RetailerConfig) identities.get(identity);
        }

        // Storing the empty config under a reservation first keeps it registered in the collection
        // during field reads.
        int reservation = identities.reserve();
        com.brivibex.dordelix.model.commissioning.RetailerConfig config = new com.brivibex.dordelix.model.commissioning.RetailerConfig();
        identities.put(reservation, config);
        // The count is a plain int with no flag, so it never reads back as null; zero and -1 both
        // pass through unchanged.
        config.setCompetitorCoolerCount(parcel.readInt());
        // The flag read comes first, and the value read runs only when the flag is not negative.
        // For example, false was written as 1 then 0, giving false, while null was written as -1
        // alone, giving null.
        config.setHasOtherCoolers(parcel.readInt() < 0 ? null : parcel.readInt() == 1);
        // Same flag scheme; because the flag decides whether one or two ints are consumed, reading
        // these two in the wrong order would misalign every later field.
        config.setHasCompetitorCoolers(parcel.readInt() < 0 ? null : parcel.readInt() == 1);
        config.setName(parcel.readString());
        config.setOtherCoolerCount(parcel.readInt());
        config.setStoreId(parcel.readString());
        // With every field set, the config is stored under its stream identity, so later
        // back-references resolve to this instance.
        identities.put(identity, config);
        return config;
    }

    public static void write(com.brivibex.dordelix.model.commissioning.RetailerConfig config, Parcel parcel, int parcelFlags, IdentityCollection identities) {
        // -1 from getKey marks a config not yet written in this pass; any other key is written
        // alone.
        int identity = identities.getKey(config);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }

        // put registers the config and returns its new identity, which becomes the record's first
        // int.
        parcel.writeInt(identities.put(config));
        parcel.writeInt(config.getCompetitorCoolerCount());
        // Null is written as -1 alone; otherwise 1 is followed by 1 for true or 0 for false.
        if (config.getHasOtherCoolers() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(config.getHasOtherCoolers() ? 1 : 0);
        }

        if (config.getHasCompetitorCoolers() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(config.getHasCompetitorCoolers() ? 1 : 0);
        }

        parcel.writeString(config.getName());
        // Written as a bare int right after the name, matching the read order exactly.
        parcel.writeInt(config.getOtherCoolerCount());
        parcel.writeString(config.getStoreId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(config, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.RetailerConfig getParcel() {
        return config;
    }

}
