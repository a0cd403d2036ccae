/*
 * Carries a NexoController across an Android Parcel as an identity key followed by its identifier,
 * customer asset id and firmware version. The static write and read share one IdentityCollection
 * for a whole pass. An instance already written in that pass is emitted again only as its key, and
 * it is read back as the same object. writeToParcel and the CREATOR each start a fresh collection.
 * read must take the fields in exactly the order write puts them, because Parcel values are
 * positional.
 */
package com.brivibex.dordelix.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoController$$Parcelable implements Parcelable, ParcelWrapper<NexoController> {
    public static final Parcelable.Creator<NexoController$$Parcelable> CREATOR = new Creator<NexoController$$Parcelable>() {
        @Override
        public NexoController$$Parcelable createFromParcel(Parcel parcel) {
            return new NexoController$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public NexoController$$Parcelable[] newArray(int size) {
            return new NexoController$$Parcelable[size];
        }
    };
    private NexoController nexoController;

    public NexoController$$Parcelable(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(nexoController, parcel, flags, new IdentityCollection());
    }

    public static void write(NexoController controller, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for a controller not yet seen in this pass; any other value means it was
        // already written, so only that key goes out.
        int identity = identityMap.getKey(controller);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(controller));
        // The nested identifier is written with the same identity map, so an identifier shared by
        // several controllers in one pass is written once.
        NexoIdentifier$$Parcelable.write(controller.getNexoIdentifier(), parcel, flags, identityMap);
        parcel.writeString(controller.getCustomerAssetId());
        parcel.writeString(controller.getFirmwareVersion());
    }

    public static NexoController read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (NexoController) identityMap.get(identity);
            }
            // Reached when the key is known but still reserved, meaning an object is being
            // referenced while its own read has not finished.
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The new controller is registered before its fields are read, because reading the nested
        // identifier uses the same map.
        int key = identityMap.reserve();
        NexoController controller = new NexoController();
        identityMap.put(key, controller);
        controller.setNexoIdentifier(NexoIdentifier$$Parcelable.read(parcel, identityMap));
        controller.setCustomerAssetId(parcel.readString());
        controller.setFirmwareVersion(parcel.readString());
        // Registering under the key taken from the parcel lets later back-references in this pass
        // resolve to this instance.
        identityMap.put(identity, controller);
        return controller;
    }

    public int describeContents() {
        return 0;
    }

    public NexoController getParcel() {
        return nexoController;
    }
}
