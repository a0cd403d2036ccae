/*
 * Parcels a NexoType value by its constant name, using the identity map so that a value written
 * earlier in the same pass is written again only as its identity number. write and read have to
 * agree on the order: identity first, then the name for new identities only. A null type travels
 * as a null string and comes back as null.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$NexoType$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType>
{

  private com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType nexoType$$0;

  public NexoDeviceInfo$NexoType$$Parcelable(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType nexoType$$2) {
    nexoType$$0 = nexoType$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(nexoType$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType nexoType$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // -1 marks a value not yet written in this pass. Any other number is written by itself as a
    // back-reference.
    int identity$$0 = identityMap$$0.getKey(nexoType$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
    // The new identity comes before the name, in the order read expects.
    parcel$$1.writeInt(identityMap$$0.put(nexoType$$1));
    parcel$$1.writeString(nexoType$$1 == null ? null : nexoType$$1.name());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType getParcel() {
    return nexoType$$0;
  }

  public static final Parcelable.Creator<NexoDeviceInfo$NexoType$$Parcelable> CREATOR = new Parcelable.Creator<NexoDeviceInfo$NexoType$$Parcelable>() {
    @Override
    public NexoDeviceInfo$NexoType$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new NexoDeviceInfo$NexoType$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public NexoDeviceInfo$NexoType$$Parcelable[] newArray(int size) {
      return new NexoDeviceInfo$NexoType$$Parcelable[size];
    }
  };

  /**
   * Reads the identity, and then the name only if that identity is not already in the map.
   */
  public static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A reference to an identity that is reserved but not yet filled cannot be resolved, so
      // reading stops with an exception.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType) identityMap$$1.get(identity$$1);
    }

    com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType nexoType$$3;
    String string$$0 = parcel$$2.readString();
    // Enum.valueOf needs an exact constant name, such as NEXO_BEACON; any other string throws
    // IllegalArgumentException.
    nexoType$$3 = string$$0 == null ? null : (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType) Enum.valueOf(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.class, string$$0);
    // The result is registered under the identity read from the parcel, so repeated references
    // return it.
    identityMap$$1.put(identity$$1, nexoType$$3);
    return nexoType$$3;
  }
}
