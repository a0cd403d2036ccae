/*
 * Converts a ConfigFileDetailsResponse to Parcel data and back, so it can be passed wherever
 * Android expects a Parcelable. The static write method appends an identity int. Only the first
 * time an instance is seen does it also append the three strings and the parameter list. The
 * static read method consumes the same values in the same order and rebuilds the object. Nested
 * ConfigFileParameterResponse values go through ConfigFileParameterResponse$$Parcelable with the
 * same IdentityCollection, so an instance met twice in one parcel is written once and restored as
 * one shared object. writeToParcel and CREATOR are the Android entry points, and each starts with
 * a fresh IdentityCollection.
 */
package com.brivibex.dordelix.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConfigFileDetailsResponse$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.response.ConfigFileDetailsResponse> {

    /**
     * Android looks up this static field by name to rebuild the wrapper from a parcel. Callers
     * then take the model out with getParcel.
     */
    public static final Parcelable.Creator<com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable>() {
        @Override
        public com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per call means shared instances are matched only within
            // this one parcel record.
            return new com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable[size];
        }
    };

    /**
     * The wrapped model is set once by the constructor and used by writeToParcel and getParcel.
     */
    private com.brivibex.dordelix.response.ConfigFileDetailsResponse configFileDetailsResponse$$0;

    public ConfigFileDetailsResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileDetailsResponse configFileDetailsResponse$$2) {
        configFileDetailsResponse$$0 = configFileDetailsResponse$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags) {
        com.brivibex.dordelix.response.ConfigFileDetailsResponse$$Parcelable.write(configFileDetailsResponse$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.response.ConfigFileDetailsResponse configFileDetailsResponse$$1, Parcel parcel$$4, int flags, IdentityCollection identityMap$$2) {
        // getKey returns -1 when this instance has not yet been written in the current parcel.
        int identity$$5 = identityMap$$2.getKey(configFileDetailsResponse$$1);
        if (identity$$5 != -1) {
            // For an instance seen before, only its key goes out, and read turns that key back
            // into the same object rather than a copy.
            parcel$$4.writeInt(identity$$5);
        } else {
            // put registers the instance and returns its new key. The key goes before the fields
            // so read knows that a full record follows.
            parcel$$4.writeInt(identityMap$$2.put(configFileDetailsResponse$$1));
            // The order of these writes must match the reads in read exactly, because a Parcel
            // carries no field names. Swapping two writes would, for example, put the model id
            // into customerid.
            parcel$$4.writeString(configFileDetailsResponse$$1.getModelid());
            parcel$$4.writeString(configFileDetailsResponse$$1.getCustomerid());
            parcel$$4.writeString(configFileDetailsResponse$$1.getId());
            if (configFileDetailsResponse$$1.getParameters() == null) {
                // -1 marks a null list, while an empty list writes 0, so read can keep null and
                // empty apart.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(configFileDetailsResponse$$1.getParameters().size());
                for (com.brivibex.dordelix.response.ConfigFileParameterResponse configFileParameterResponse$$1 : configFileDetailsResponse$$1.getParameters()) {
                    // Each element is written inline with the shared identity map. For two
                    // parameters the parcel holds 2 followed by two parameter records.
                    com.brivibex.dordelix.response.ConfigFileParameterResponse$$Parcelable.write(configFileParameterResponse$$1, parcel$$4, flags, identityMap$$2);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public com.brivibex.dordelix.response.ConfigFileDetailsResponse getParcel() {
        return configFileDetailsResponse$$0;
    }

    public static com.brivibex.dordelix.response.ConfigFileDetailsResponse read(Parcel parcel$$6, IdentityCollection identityMap$$3) {
        // The first int is either the key of an instance already built in this parcel or the key
        // of a full record that follows.
        int identity$$6 = parcel$$6.readInt();
        if (identityMap$$3.containsKey(identity$$6)) {
            if (identityMap$$3.isReserved(identity$$6)) {
                // A reserved key with no finished object means this record refers back to an
                // instance that is still being constructed. That cannot be resolved, so reading
                // stops.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                // If the key is already filled, the shared instance built by an earlier record is
                // returned.
                return (com.brivibex.dordelix.response.ConfigFileDetailsResponse) identityMap$$3.get(identity$$6);
            }
        } else {
            // An empty instance is made with the no-argument constructor and registered under a
            // freshly reserved key before any field is read.
            int key$$20 = identityMap$$3.reserve();
            com.brivibex.dordelix.response.ConfigFileDetailsResponse configFileDetailsResponse$$3 = new com.brivibex.dordelix.response.ConfigFileDetailsResponse();
            identityMap$$3.put(key$$20, configFileDetailsResponse$$3);
            configFileDetailsResponse$$3.setModelid(parcel$$6.readString());
            configFileDetailsResponse$$3.setCustomerid(parcel$$6.readString());
            configFileDetailsResponse$$3.setId(parcel$$6.readString());
            java.util.List<com.brivibex.dordelix.response.ConfigFileParameterResponse> list$$2;
            int int$$2 = parcel$$6.readInt();
            // A negative count means the writer had a null list. A count of 0 gives an empty
            // ArrayList instead.
            if (int$$2 < 0) {
                list$$2 = null;
            } else {
                // The list is sized to the count that was read, and its elements come back in
                // written order.
                list$$2 = new java.util.ArrayList<com.brivibex.dordelix.response.ConfigFileParameterResponse>(int$$2);
                for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
                    com.brivibex.dordelix.response.ConfigFileParameterResponse elem$$4 = com.brivibex.dordelix.response.ConfigFileParameterResponse$$Parcelable.read(parcel$$6, identityMap$$3);
                    list$$2.add(elem$$4);
                }
            }
            configFileDetailsResponse$$3.setParameters(list$$2);
            // The instance is also stored under the key read from the parcel, so a later
            // back-reference with that key returns this object.
            identityMap$$3.put(identity$$6, configFileDetailsResponse$$3);
            return configFileDetailsResponse$$3;
        }
    }
}
