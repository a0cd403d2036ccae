/*
 * Carries a MetaConfig through an Android Parcel as an identity int followed by account name id,
 * brand id and general description. read walks the same sequence and fills a new bean through its
 * setters, while write emits only the identity when the instance already went out earlier in the
 * same pass. The IdentityCollection is the shared state that ties these two steps together, and
 * each top-level write or unparcel creates its own.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MetaConfig$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.MetaConfig> {

    /**
     * Wrapped instance; getParcel returns it unchanged.
     */
    private com.brivibex.dordelix.model.commissioning.MetaConfig config;

    public MetaConfig$$Parcelable(com.brivibex.dordelix.model.commissioning.MetaConfig config) {
        this.config = config;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<MetaConfig$$Parcelable> CREATOR = new Parcelable.Creator<MetaConfig$$Parcelable>() {
        @Override
        public MetaConfig$$Parcelable createFromParcel(Parcel parcel) {
            return new MetaConfig$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MetaConfig$$Parcelable[] newArray(int size) {
            return new MetaConfig$$Parcelable[size];
        }
    };

    @SuppressWarnings("IncompleteCopyConstructor")
    public static com.brivibex.dordelix.model.commissioning.MetaConfig read(Parcel parcel, IdentityCollection identities) {
        // The leading int is the identity; a known one means no fields follow in the stream, so
        // the existing instance is returned as is.
        int identity = parcel.readInt();
        if (identities.containsKey(identity)) {
            // Finding the identity still reserved means the object is part-way through
            // construction, so the read stops with an exception instead.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            return (com.brivibex.dordelix.model.commissioning.MetaConfig) identities.get(identity);
        }

        // Reserving a slot and storing the empty instance first keeps it registered before any
        // field read begins.
        int reservation = identities.reserve();
        com.brivibex.dordelix.model.commissioning.MetaConfig config = new com.brivibex.dordelix.model.commissioning.MetaConfig();
        identities.put(reservation, config);
        // The int, int, string order here must mirror write exactly, or every later value lands in
        // the wrong field.
        config.setAccountNameId(parcel.readInt());
        config.setBrandId(parcel.readInt());
        config.setGeneralDescription(parcel.readString());
        // With its fields set, the instance is stored under its stream identity, so later records
        // that repeat that identity resolve to it.
        identities.put(identity, config);
        return config;
    }

    public static void write(com.brivibex.dordelix.model.commissioning.MetaConfig config, Parcel parcel, int parcelFlags, IdentityCollection identities) {
        // -1 from getKey means this config has not been written in the current pass.
        int identity = identities.getKey(config);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }

        // put registers the config and returns its new identity, which becomes the first int of
        // the record.
        parcel.writeInt(identities.put(config));
        parcel.writeInt(config.getAccountNameId());
        parcel.writeInt(config.getBrandId());
        parcel.writeString(config.getGeneralDescription());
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
    public com.brivibex.dordelix.model.commissioning.MetaConfig getParcel() {
        return config;
    }

}
