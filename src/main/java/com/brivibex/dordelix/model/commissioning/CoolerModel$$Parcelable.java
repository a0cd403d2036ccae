/*
 * Carries a CoolerModel through an Android Parcel. write flattens it as an identity int followed
 * by description, id and manufacturer id, and read consumes that same sequence in the same order,
 * rebuilding the bean through its setters. An IdentityCollection shared during one pass lets an
 * instance seen earlier be written or read as just its identity number, so repeated references
 * come back as one object. writeToParcel and CREATOR each start with a new collection, so that
 * sharing lasts for one parcel operation only.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CoolerModel$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.CoolerModel> {

    /**
     * The wrapped instance; getParcel returns this same reference rather than a copy.
     */
    private com.brivibex.dordelix.model.commissioning.CoolerModel model;

    public CoolerModel$$Parcelable(com.brivibex.dordelix.model.commissioning.CoolerModel model) {
        this.model = model;
    }

    @SuppressWarnings("UnusedDeclaration")
    public final static Parcelable.Creator<CoolerModel$$Parcelable> CREATOR = new Parcelable.Creator<CoolerModel$$Parcelable>() {
        @Override
        public CoolerModel$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per unparcel means back-references only resolve within this
            // one read.
            return new CoolerModel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public CoolerModel$$Parcelable[] newArray(int size) {
            return new CoolerModel$$Parcelable[size];
        }
    };

    @SuppressWarnings("IncompleteCopyConstructor")
    public static com.brivibex.dordelix.model.commissioning.CoolerModel read(Parcel parcel, IdentityCollection identities) {
        // Every record begins with its identity; if that identity is already known, write emitted
        // nothing after it, so the earlier instance is returned.
        int identity = parcel.readInt();
        if (identities.containsKey(identity)) {
            // A key that is still only reserved belongs to an object whose fields are still being
            // read, so returning it would hand out a half-built instance.
            if (identities.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            return (com.brivibex.dordelix.model.commissioning.CoolerModel) identities.get(identity);
        }

        // The new instance is placed under a reservation before any field is read, so it is
        // already held in the collection while construction runs.
        int reservation = identities.reserve();
        com.brivibex.dordelix.model.commissioning.CoolerModel model = new com.brivibex.dordelix.model.commissioning.CoolerModel();
        identities.put(reservation, model);
        // Read order must match write exactly (description, id, manufacturer id); changing one
        // method without the other shifts every later value.
        model.setDescription(parcel.readString());
        model.setId(parcel.readInt());
        model.setCoolerManufacturerId(parcel.readInt());
        // Only now, with all fields set, is the instance stored under the identity read from the
        // stream, where later back-references will find it.
        identities.put(identity, model);
        return model;
    }

    public static void write(com.brivibex.dordelix.model.commissioning.CoolerModel model, Parcel parcel, int parcelFlags, IdentityCollection identities) {
        // getKey gives -1 for an instance not yet written in this pass; any other value is written
        // alone as a back-reference.
        int identity = identities.getKey(model);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }

        // put assigns the new identity and returns it; read later uses that number as its lookup
        // key.
        parcel.writeInt(identities.put(model));
        parcel.writeString(model.getDescription());
        parcel.writeInt(model.getId());
        parcel.writeInt(model.getCoolerManufacturerId());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(model, parcel, i, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.CoolerModel getParcel() {
        return model;
    }

}
