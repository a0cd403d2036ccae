/*
 * Converts a UserConfigResponse, the object whose list of ConfigFileModelResponse values leads
 * down to files, to Parcel data and back. write emits an identity int and, on first sight, the
 * model list. Each model is written through ConfigFileModelResponse$$Parcelable, which in turn
 * writes its files, all sharing one IdentityCollection. read consumes the same values in the same
 * order and rebuilds the whole tree, so an instance used in two places comes back as one object.
 * CREATOR and writeToParcel start a fresh IdentityCollection for each top-level parcel.
 */
package com.brivibex.dordelix.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserConfigResponse$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.response.UserConfigResponse> {

    /**
     * Android looks up this static field to unparcel the wrapper. getParcel then returns the
     * rebuilt model.
     */
    public static final Parcelable.Creator<com.brivibex.dordelix.response.UserConfigResponse$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.response.UserConfigResponse$$Parcelable>() {
        @Override
        public com.brivibex.dordelix.response.UserConfigResponse$$Parcelable createFromParcel(Parcel parcel) {
            return new com.brivibex.dordelix.response.UserConfigResponse$$Parcelable(com.brivibex.dordelix.response.UserConfigResponse$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.response.UserConfigResponse$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.response.UserConfigResponse$$Parcelable[size];
        }
    };

    /**
     * The wrapped model is set by the constructor and returned by getParcel.
     */
    private com.brivibex.dordelix.response.UserConfigResponse userConfigResponse$$0;

    public UserConfigResponse$$Parcelable(com.brivibex.dordelix.response.UserConfigResponse userConfigResponse$$2) {
        userConfigResponse$$0 = userConfigResponse$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$3, int flags) {
        com.brivibex.dordelix.response.UserConfigResponse$$Parcelable.write(userConfigResponse$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.response.UserConfigResponse userConfigResponse$$1, Parcel parcel$$4, int flags, IdentityCollection identityMap$$2) {
        // A result of -1 means this instance is not yet in the parcel.
        int identity$$5 = identityMap$$2.getKey(userConfigResponse$$1);
        if (identity$$5 != -1) {
            // An instance already written is emitted as its key alone.
            parcel$$4.writeInt(identity$$5);
        } else {
            // The new key is written before the list so the reader knows a full record follows.
            parcel$$4.writeInt(identityMap$$2.put(userConfigResponse$$1));
            if (userConfigResponse$$1.getDeviceConfigurationFileModels() == null) {
                // -1 marks a null list, and 0 marks an empty one.
                parcel$$4.writeInt(-1);
            } else {
                parcel$$4.writeInt(userConfigResponse$$1.getDeviceConfigurationFileModels().size());
                for (com.brivibex.dordelix.response.ConfigFileModelResponse configFileModelResponse$$1 : userConfigResponse$$1.getDeviceConfigurationFileModels()) {
                    // The models and their files are written depth-first with the shared map. Two
                    // models produce 2 followed by two model records, each containing its own
                    // files.
                    com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable.write(configFileModelResponse$$1, parcel$$4, flags, identityMap$$2);
                }
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public com.brivibex.dordelix.response.UserConfigResponse getParcel() {
        return userConfigResponse$$0;
    }

    public static com.brivibex.dordelix.response.UserConfigResponse read(Parcel parcel$$6, IdentityCollection identityMap$$3) {
        // This int is either a back-reference key or the key of a new record that follows.
        int identity$$6 = parcel$$6.readInt();
        if (identityMap$$3.containsKey(identity$$6)) {
            if (identityMap$$3.isReserved(identity$$6)) {
                // A reserved, unfilled key means a record points at an instance still under
                // construction, so deserialisation cannot continue.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                // A key that is already filled returns the instance built earlier.
                return (com.brivibex.dordelix.response.UserConfigResponse) identityMap$$3.get(identity$$6);
            }
        } else {
            // The empty instance is registered under a reserved key before the list is read.
            int key$$20 = identityMap$$3.reserve();
            com.brivibex.dordelix.response.UserConfigResponse userConfigResponse$$3 = new com.brivibex.dordelix.response.UserConfigResponse();
            identityMap$$3.put(key$$20, userConfigResponse$$3);
            java.util.List<com.brivibex.dordelix.response.ConfigFileModelResponse> list$$1;
            int int$$2 = parcel$$6.readInt();
            // A negative count restores a null list, and 0 produces an empty ArrayList.
            if (int$$2 < 0) {
                list$$1 = null;
            } else {
                list$$1 = new java.util.ArrayList<com.brivibex.dordelix.response.ConfigFileModelResponse>(int$$2);
                for (int int$$3 = 0; int$$3 < int$$2; int$$3++) {
                    // Each model is read with the same identity map, so files shared across models
                    // resolve to one instance.
                    com.brivibex.dordelix.response.ConfigFileModelResponse elem$$4 = com.brivibex.dordelix.response.ConfigFileModelResponse$$Parcelable.read(parcel$$6, identityMap$$3);
                    list$$1.add(elem$$4);
                }
            }
            userConfigResponse$$3.setDeviceConfigurationFileModels(list$$1);
            // The instance is also stored under the key read from the parcel so later
            // back-references find it.
            identityMap$$3.put(identity$$6, userConfigResponse$$3);
            return userConfigResponse$$3;
        }
    }
}
