/*
 * Converts a ConfigFileParameterResponse to Parcel data and back. write emits an identity int and,
 * the first time an instance is seen, its six strings and three nullable Booleans. read consumes
 * the same values in the same order. There are no nested objects, so the IdentityCollection only
 * collapses repeated references to one parameter instance, such as when it is listed twice by a
 * ConfigFileDetailsResponse. CREATOR and writeToParcel serve a parameter parcelled on its own,
 * while ConfigFileDetailsResponse$$Parcelable calls the static methods directly with its own
 * identity map.
 */
package com.brivibex.dordelix.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConfigFileParameterResponse$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.response.ConfigFileParameterResponse> {

    /**
     * Android requires this static field to rebuild the wrapper. Each call reads with a fresh
     * identity map.
     */
    public static final Parcelable.Creator<ConfigFileParameterResponse$$Parcelable> CREATOR = new Parcelable.Creator<ConfigFileParameterResponse$$Parcelable>() {
        @Override
        public ConfigFileParameterResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new ConfigFileParameterResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileParameterResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ConfigFileParameterResponse$$Parcelable[] newArray(int size) {
            return new ConfigFileParameterResponse$$Parcelable[size];
        }
    };

    /**
     * The wrapped parameter is set by the constructor and handed back by getParcel.
     */
    private com.brivibex.dordelix.response.ConfigFileParameterResponse configFileParameterResponse$$0;

    public ConfigFileParameterResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileParameterResponse configFileParameterResponse$$2) {
        configFileParameterResponse$$0 = configFileParameterResponse$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags) {
        com.brivibex.dordelix.response.ConfigFileParameterResponse$$Parcelable.write(configFileParameterResponse$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.response.ConfigFileParameterResponse configFileParameterResponse$$1, Parcel parcel$$4, int flags, IdentityCollection identityMap$$2) {
        // getKey gives -1 when the parameter has not been written in this parcel yet.
        int identity$$5 = identityMap$$2.getKey(configFileParameterResponse$$1);
        if (identity$$5 != -1) {
            // For a repeat reference, only the key is written.
            parcel$$4.writeInt(identity$$5);
        } else {
            // The new key is written ahead of the field values so the reader can tell a full
            // record from a back-reference.
            parcel$$4.writeInt(identityMap$$2.put(configFileParameterResponse$$1));
            // The write order is minC, visible, signed, description, isFloat, id, maxC, value,
            // key, and read must consume them in exactly that order.
            parcel$$4.writeString(configFileParameterResponse$$1.getMinC());
            if (configFileParameterResponse$$1.getVisible() == null) {
                // Each nullable Boolean takes one or two ints. Null writes -1, true writes 1 then
                // 1, and false writes 1 then 0.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeInt(configFileParameterResponse$$1.getVisible() ? 1 : 0);
            }
            if (configFileParameterResponse$$1.getSigned() == null) {
                // The same -1 or presence-marker layout is used for signed.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeInt(configFileParameterResponse$$1.getSigned() ? 1 : 0);
            }
            parcel$$4.writeString(configFileParameterResponse$$1.getDescription());
            if (configFileParameterResponse$$1.getIsFloat() == null) {
                // The same layout is used for isFloat.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeInt(configFileParameterResponse$$1.getIsFloat() ? 1 : 0);
            }
            parcel$$4.writeString(configFileParameterResponse$$1.getId());
            parcel$$4.writeString(configFileParameterResponse$$1.getMaxC());
            parcel$$4.writeString(configFileParameterResponse$$1.getValue());
            parcel$$4.writeString(configFileParameterResponse$$1.getKey());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public com.brivibex.dordelix.response.ConfigFileParameterResponse getParcel() {
        return configFileParameterResponse$$0;
    }

    public static com.brivibex.dordelix.response.ConfigFileParameterResponse read(Parcel parcel$$6, IdentityCollection identityMap$$3) {
        // This int is either a back-reference key or the key of a new record that follows.
        int identity$$6 = parcel$$6.readInt();
        if (identityMap$$3.containsKey(identity$$6)) {
            if (identityMap$$3.isReserved(identity$$6)) {
                // A reserved key without a finished object means a record points back at an
                // instance still being built, so reading stops.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                // An already known key returns the earlier instance, so repeated references stay
                // one object.
                return (com.brivibex.dordelix.response.ConfigFileParameterResponse) identityMap$$3.get(identity$$6);
            }
        } else {
            // The empty parameter is registered under a reserved key before any field is read.
            int key$$20 = identityMap$$3.reserve();
            com.brivibex.dordelix.response.ConfigFileParameterResponse configFileParameterResponse$$3 = new com.brivibex.dordelix.response.ConfigFileParameterResponse();
            identityMap$$3.put(key$$20, configFileParameterResponse$$3);
            configFileParameterResponse$$3.setMinC(parcel$$6.readString());
            int int$$0 = parcel$$6.readInt();
            // A negative marker restores null. Otherwise only a following 1 becomes true, so the
            // pair 1, 0 yields false.
            configFileParameterResponse$$3.setVisible(int$$0 < 0 ? null : parcel$$6.readInt() == 1);
            int int$$1 = parcel$$6.readInt();
            configFileParameterResponse$$3.setSigned(int$$1 < 0 ? null : parcel$$6.readInt() == 1);
            configFileParameterResponse$$3.setDescription(parcel$$6.readString());
            int int$$2 = parcel$$6.readInt();
            configFileParameterResponse$$3.setIsFloat(int$$2 < 0 ? null : parcel$$6.readInt() == 1);
            configFileParameterResponse$$3.setId(parcel$$6.readString());
            configFileParameterResponse$$3.setMaxC(parcel$$6.readString());
            configFileParameterResponse$$3.setValue(parcel$$6.readString());
            configFileParameterResponse$$3.setKey(parcel$$6.readString());
            // The instance is also stored under the key from the parcel so later references to it
            // resolve here.
            identityMap$$3.put(identity$$6, configFileParameterResponse$$3);
            return configFileParameterResponse$$3;
        }
    }
}
