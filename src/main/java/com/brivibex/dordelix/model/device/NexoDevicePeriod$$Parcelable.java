/*
 * Parcels a NexoDevicePeriod through an identity map, so an object met twice in one write is
 * stored once and comes back as a single shared instance. write puts an identity number and, on a
 * first sighting, the period, the obtained date and the hourly period; read takes them back in
 * exactly that order. writeToParcel and CREATOR each start a fresh identity map, so sharing holds
 * only within one top-level write or read.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDevicePeriod$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.device.NexoDevicePeriod> {

    private com.brivibex.dordelix.model.device.NexoDevicePeriod nexoDevicePeriod;

    public NexoDevicePeriod$$Parcelable(com.brivibex.dordelix.model.device.NexoDevicePeriod period) {
        nexoDevicePeriod = period;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable.write(nexoDevicePeriod, parcel, flags, new IdentityCollection());
    }

    /**
     * getKey gives -1 for a period not yet written. Otherwise only its key is written, and read
     * resolves that key to the earlier instance.
     */
    public static void write(com.brivibex.dordelix.model.device.NexoDevicePeriod period, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap .getKey(period);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap .put(period));
            // The order of these fields must match the reads in read, because changing one side
            // alone shifts every following value.
            parcel.writeInt(period.getPeriod());
            parcel.writeSerializable(period.getPeriodObtained());
            parcel.writeInt(period.getHourlyPeriod());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.brivibex.dordelix.model.device.NexoDevicePeriod getParcel() {
        return nexoDevicePeriod;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable>() {

        public com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable[size];
        }
    };

    /**
     * An identity already in the map returns the stored instance. An unseen identity gets a new
     * object, registered under a newly reserved key before its fields are read and then stored
     * under the written identity as well.
     */
    public static com.brivibex.dordelix.model.device.NexoDevicePeriod read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap .containsKey(identity)) {
            // A key still marked reserved has no finished instance behind it, so reading stops
            // with ParcelerRuntimeException.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.device.NexoDevicePeriod) identityMap .get(identity);
        } else {
            int key = identityMap.reserve();
            com.brivibex.dordelix.model.device.NexoDevicePeriod period = new com.brivibex.dordelix.model.device.NexoDevicePeriod();
            identityMap .put(key, period);
            period.setPeriod(parcel.readInt());
            period.setPeriodObtained((java.util.Date) parcel.readSerializable());
            period.setHourlyPeriod(parcel.readInt());
            identityMap .put(identity, period);
            return period;
        }
    }
}
