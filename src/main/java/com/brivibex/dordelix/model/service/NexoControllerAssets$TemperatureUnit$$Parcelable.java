/*
 * Wraps a NexoControllerAssets.TemperatureUnit so it can travel through an Android Parcel, storing
 * the constant by its name. writeToParcel and CREATOR each start a fresh IdentityCollection and
 * hand off to the static write and read. Other wrappers can call write and read with a shared
 * collection, so a value written twice is sent once and read back as the same instance. Each
 * record begins with an int key, and the name string follows only the first time that key appears.
 */
package com.brivibex.dordelix.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoControllerAssets$TemperatureUnit$$Parcelable implements Parcelable, ParcelWrapper<NexoControllerAssets.TemperatureUnit> {

    private NexoControllerAssets.TemperatureUnit temperatureUnit;

    public NexoControllerAssets$TemperatureUnit$$Parcelable(NexoControllerAssets.TemperatureUnit unit) {
        temperatureUnit = unit;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(temperatureUnit, parcel, flags, new IdentityCollection());
    }

    /**
     * The collection returns -1 for a unit not yet written, so a new key is assigned and written
     * ahead of the name. A null unit writes a null name, which read turns back into null.
     */
    public static void write(NexoControllerAssets.TemperatureUnit unit, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity = identityMap.getKey(unit);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(unit));
			String name;
			if (unit == null) {
				name = null;
			} else {
				name = unit.name();
			}
			parcel.writeString(name);
		}
    }

    /**
     * This must consume exactly what write produced: the key, then the name only for a key not yet
     * in the collection.
     */
    public static NexoControllerAssets.TemperatureUnit read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (NexoControllerAssets.TemperatureUnit) identityMap.get(identity);
		}
		String name = parcel.readString();
		// Enum.valueOf throws IllegalArgumentException when the name matches neither CELSIUS nor
		// FAHRENHEIT.
		NexoControllerAssets.TemperatureUnit unit = name == null ? null : (NexoControllerAssets.TemperatureUnit) Enum.valueOf(NexoControllerAssets.TemperatureUnit.class, name);
		identityMap.put(identity, unit);
		return unit;
    }

    public static final Parcelable.Creator<NexoControllerAssets$TemperatureUnit$$Parcelable> CREATOR = new Parcelable.Creator<NexoControllerAssets$TemperatureUnit$$Parcelable>() {

        @Override
		public NexoControllerAssets$TemperatureUnit$$Parcelable createFromParcel(Parcel parcel) {
			return new NexoControllerAssets$TemperatureUnit$$Parcelable(read(parcel, new IdentityCollection()));
		}

        @Override
		public NexoControllerAssets$TemperatureUnit$$Parcelable[] newArray(int size) {
			return new NexoControllerAssets$TemperatureUnit$$Parcelable[size];
		}

    };

    @Override
    public NexoControllerAssets.TemperatureUnit getParcel() {
        return temperatureUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
