/*
 * Parcels a NexoSyncState value by its constant name, sharing one identity map with any enclosing
 * write or read. write records a back-reference for a value already written in this pass;
 * otherwise it writes a new identity and then the name or a null string. read reverses this,
 * reading a name only after it finds an identity it has not seen.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$NexoSyncState$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState>
{

  private com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState nexoSyncState$$0;

  public NexoDeviceInfo$NexoSyncState$$Parcelable(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState nexoSyncState$$2) {
    nexoSyncState$$0 = nexoSyncState$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(nexoSyncState$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState nexoSyncState$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // -1 from getKey means not yet written. Any other identity is written alone, and read resolves
    // it from its map.
    int identity$$0 = identityMap$$0.getKey(nexoSyncState$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
    // The identity is written before the name, matching the order in which read consumes them.
    parcel$$1.writeInt(identityMap$$0.put(nexoSyncState$$1));
    // Null is kept as a null string rather than as a constant name.
    parcel$$1.writeString(nexoSyncState$$1 == null ? null : nexoSyncState$$1.name());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState getParcel() {
    return nexoSyncState$$0;
  }

  public static final Parcelable.Creator<NexoDeviceInfo$NexoSyncState$$Parcelable> CREATOR = new Parcelable.Creator<NexoDeviceInfo$NexoSyncState$$Parcelable>() {
    @Override
    public NexoDeviceInfo$NexoSyncState$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new NexoDeviceInfo$NexoSyncState$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public NexoDeviceInfo$NexoSyncState$$Parcelable[] newArray(int size) {
      return new NexoDeviceInfo$NexoSyncState$$Parcelable[size];
    }
  };

  /**
   * Reads an identity int first. A name follows only when that identity was new on the writing
   * side.
   */
  public static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // An identity that is only reserved has no value yet, so the read fails with
      // ParcelerRuntimeException.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState) identityMap$$1.get(identity$$1);
    }

    com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState nexoSyncState$$3;
    String string$$0 = parcel$$2.readString();
    // A null string gives null. Any other name must match a NexoSyncState constant, or
    // Enum.valueOf throws IllegalArgumentException.
    nexoSyncState$$3 = string$$0 == null ? null : (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState) Enum.valueOf(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoSyncState.class, string$$0);
    // The value is stored under the identity read from the parcel so that later back-references
    // return it.
    identityMap$$1.put(identity$$1, nexoSyncState$$3);
    return nexoSyncState$$3;
  }
}
