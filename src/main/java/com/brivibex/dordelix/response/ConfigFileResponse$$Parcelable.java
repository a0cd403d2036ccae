/*
 * Converts a ConfigFileResponse to and from an Android Parcel. The Creator rebuilds a wrapper by
 * calling read with a fresh IdentityCollection, and writeToParcel calls write with its own fresh
 * collection. The static write and read take the collection as a parameter, so callers can share
 * one across a larger object graph. The collection maps objects to integer keys, so an instance
 * met twice is written in full once and afterwards only by its key.
 */
package com.brivibex.dordelix.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps a ConfigFileResponse for Parcel transport. The layout is identity, id, name, date created,
 * configuration type and checksum; read consumes them in the same order.
 */
public class ConfigFileResponse$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.response.ConfigFileResponse> {

    public static final Parcelable.Creator<com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable>() {
        @Override
        public com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable[size];
        }
    };

    private com.brivibex.dordelix.response.ConfigFileResponse configFileResponse$$0;

    public ConfigFileResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileResponse configFileResponse$$2) {
        configFileResponse$$0 = configFileResponse$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags) {
        com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable.write(configFileResponse$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.response.ConfigFileResponse configFileResponse$$1, Parcel parcel$$4, int flags, IdentityCollection identityMap$$2) {
        // getKey returns -1 for an object not yet written. Any other value means only the key is
        // written and the fields are skipped, so read must already have that key registered.
        int identity$$5 = identityMap$$2.getKey(configFileResponse$$1);
        if (identity$$5 != -1) {
            parcel$$4.writeInt(identity$$5);
        } else {
            // A new object gets its key first, and its fields follow in the order that read
            // consumes them.
            parcel$$4.writeInt(identityMap$$2.put(configFileResponse$$1));
            if (configFileResponse$$1.getId() == null) {
                // The id is preceded by a presence flag: -1 stands for null, and 1 is followed by
                // the long value. read tests the flag with < 0.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeLong(configFileResponse$$1.getId());
            }
            parcel$$4.writeString(configFileResponse$$1.getName());
            parcel$$4.writeSerializable(configFileResponse$$1.getDateCreated());
            com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType nexoType$$0 = configFileResponse$$1.getDeviceConfigurationType();
            // The enum travels by its constant name, so renaming a NexoType constant makes
            // Enum.valueOf throw when older parcels are read.
            parcel$$4.writeString(nexoType$$0 == null ? null : nexoType$$0.name());
            parcel$$4.writeString(configFileResponse$$1.getCheckSum());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public com.brivibex.dordelix.response.ConfigFileResponse getParcel() {
        return configFileResponse$$0;
    }

    public static com.brivibex.dordelix.response.ConfigFileResponse read(Parcel parcel$$6, IdentityCollection identityMap$$3) {
        int identity$$6 = parcel$$6.readInt();
        // A known key means the object was already read. A key that is only reserved means that
        // object is still being built.
        if (identityMap$$3.containsKey(identity$$6)) {
            if (identityMap$$3.isReserved(identity$$6)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (com.brivibex.dordelix.response.ConfigFileResponse) identityMap$$3.get(identity$$6);
            }
        } else {
            // The instance is registered under a reserved key before its fields are read. It is
            // registered again under the parcel key at the end, so later references to the same
            // identity resolve to this object.
            int key$$20 = identityMap$$3.reserve();
            com.brivibex.dordelix.response.ConfigFileResponse configFileResponse$$3 = new com.brivibex.dordelix.response.ConfigFileResponse();
            identityMap$$3.put(key$$20, configFileResponse$$3);
            int int$$0 = parcel$$6.readInt();
            configFileResponse$$3.setId(int$$0 < 0 ? null : parcel$$6.readLong());
            configFileResponse$$3.setName(parcel$$6.readString());
            configFileResponse$$3.setDateCreated((java.util.Date) parcel$$6.readSerializable());
            String string$$0 = parcel$$6.readString();
            configFileResponse$$3.setDeviceConfigurationType(string$$0 == null ? null : (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType) Enum.valueOf(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.class, string$$0));
            configFileResponse$$3.setCheckSum(parcel$$6.readString());
            identityMap$$3.put(identity$$6, configFileResponse$$3);
            return configFileResponse$$3;
        }
    }
}
