/*
 * Converts a ConfigFileModelResponse to Parcel data and back. write emits an identity int and, for
 * a first sighting only, the model name, a nullable model id and the list of ConfigFileResponse
 * records. read consumes those values in the same order. Nested files are handed to
 * ConfigFileResponse$$Parcelable with the same IdentityCollection, so a file instance that appears
 * twice in one parcel is written in full once and comes back as a single shared object. Android
 * enters through CREATOR and writeToParcel, and each of them starts with a new IdentityCollection.
 */
package com.brivibex.dordelix.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ConfigFileModelResponse$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.response.ConfigFileModelResponse> {

    /**
     * Android finds this static field by name when unparcelling the wrapper.
     */
    public static final Parcelable.Creator<com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable>() {
        @Override
        public com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable createFromParcel(Parcel parcel) {
            // The identity map lives only for this one top-level read.
            return new com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable[size];
        }
    };

    /**
     * The wrapped model is set by the constructor and returned by getParcel.
     */
    private com.brivibex.dordelix.response.ConfigFileModelResponse configFileModelResponse$$0;

    public ConfigFileModelResponse$$Parcelable(com.brivibex.dordelix.response.ConfigFileModelResponse configFileModelResponse$$2) {
        configFileModelResponse$$0 = configFileModelResponse$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags) {
        com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable.write(configFileModelResponse$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.response.ConfigFileModelResponse configFileModelResponse$$1, Parcel parcel$$4, int flags, IdentityCollection identityMap$$2) {
        // A result of -1 means this instance has not been written yet in this parcel.
        int identity$$5 = identityMap$$2.getKey(configFileModelResponse$$1);
        if (identity$$5 != -1) {
            // For a repeat instance, only its key is written, and the reader maps that key back to
            // the object it already built.
            parcel$$4.writeInt(identity$$5);
        } else {
            // The freshly assigned key precedes the fields so the reader knows a full record
            // follows.
            parcel$$4.writeInt(identityMap$$2.put(configFileModelResponse$$1));
            // The write order of name, then id, then files must mirror read. Any change here needs
            // the same change there.
            parcel$$4.writeString(configFileModelResponse$$1.getModelName());
            if (configFileModelResponse$$1.getModelId() == null) {
                // For the boxed Long, -1 stands for null. Otherwise 1 is a presence marker
                // followed by the value, so modelId 42 writes 1 then the long 42.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(1);
                parcel$$4.writeLong(configFileModelResponse$$1.getModelId());
            }
            if (configFileModelResponse$$1.getFiles() == null) {
                // -1 encodes a null files list, and 0 encodes an empty one.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(configFileModelResponse$$1.getFiles().size());
                for (com.brivibex.dordelix.response.ConfigFileResponse configFileResponse$$1 : configFileModelResponse$$1.getFiles()) {
                    // Each file record is written inline and shares the identity map with its
                    // parent.
                    com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable.write(configFileResponse$$1, parcel$$4, flags, identityMap$$2);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are present, so the content flags are 0.
        return 0;
    }

    @Override
    public com.brivibex.dordelix.response.ConfigFileModelResponse getParcel() {
        return configFileModelResponse$$0;
    }

    public static com.brivibex.dordelix.response.ConfigFileModelResponse read(Parcel parcel$$6, IdentityCollection identityMap$$3) {
        // This int is either a back-reference key or the key of a new record that follows.
        int identity$$6 = parcel$$6.readInt();
        if (identityMap$$3.containsKey(identity$$6)) {
            if (identityMap$$3.isReserved(identity$$6)) {
                // A reserved but unfilled key means a record points at an instance still under
                // construction, so deserialisation cannot continue.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                // A known, filled key returns the instance built earlier, which preserves sharing.
                return (com.brivibex.dordelix.response.ConfigFileModelResponse) identityMap$$3.get(identity$$6);
            }
        } else {
            // The empty instance is registered under a reserved key before its fields are read.
            int key$$20 = identityMap$$3.reserve();
            com.brivibex.dordelix.response.ConfigFileModelResponse configFileModelResponse$$3 = new com.brivibex.dordelix.response.ConfigFileModelResponse();
            identityMap$$3.put(key$$20, configFileModelResponse$$3);
            configFileModelResponse$$3.setModelName(parcel$$6.readString());
            int int$$0 = parcel$$6.readInt();
            // Any negative marker gives a null id. Otherwise the following long is read, which
            // matches the 1-then-long layout written above.
            configFileModelResponse$$3.setModelId(int$$0 < 0 ? null : parcel$$6.readLong());
            java.util.List<com.brivibex.dordelix.response.ConfigFileResponse> list$$0;
            int int$$2 = parcel$$6.readInt();
            // A negative count restores a null list, and 0 gives an empty ArrayList.
            if (int$$2 < 0) {
                list$$0 = null;
            } else {
                // The list is sized from the count, and each element is read in written order
                // through the shared identity map.
                list$$0 = new java.util.ArrayList<com.brivibex.dordelix.response.ConfigFileResponse>(int$$2);
                for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
                    com.brivibex.dordelix.response.ConfigFileResponse elem$$4 = com.brivibex.dordelix.response.ConfigFileResponse$$Parcelable.read(parcel$$6, identityMap$$3);
                    list$$0.add(elem$$4);
                }
            }
            configFileModelResponse$$3.setFiles(list$$0);
            // The instance is also stored under the key from the parcel so later back-references
            // resolve to it.
            identityMap$$3.put(identity$$6, configFileModelResponse$$3);
            return configFileModelResponse$$3;
        }
    }
}
