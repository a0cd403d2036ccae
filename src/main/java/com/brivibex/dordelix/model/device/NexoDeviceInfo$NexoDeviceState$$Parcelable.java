/*
 * Parcels a single NexoDeviceState value by its constant name, inside the same identity scheme
 * used for whole objects. write either refers back to an identity already written or writes a new
 * identity followed by the name. read resolves back-references through the IdentityCollection, and
 * otherwise turns the name into the constant.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$NexoDeviceState$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState>
{

  private com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState nexoDeviceState$$0;

  public NexoDeviceInfo$NexoDeviceState$$Parcelable(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState nexoDeviceState$$2) {
    nexoDeviceState$$0 = nexoDeviceState$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(nexoDeviceState$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState nexoDeviceState$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey gives -1 for a value not yet written in this pass; any other number is written alone
    // as a back-reference.
    int identity$$0 = identityMap$$0.getKey(nexoDeviceState$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
    // A new identity precedes the name so that read can register the constant under the same
    // number.
    parcel$$1.writeInt(identityMap$$0.put(nexoDeviceState$$1));
    // A null state is written as a null string. read turns it back into null instead of looking up
    // a constant.
    parcel$$1.writeString(nexoDeviceState$$1 == null ? null : nexoDeviceState$$1.name());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState getParcel() {
    return nexoDeviceState$$0;
  }

  public static final Parcelable.Creator<NexoDeviceInfo$NexoDeviceState$$Parcelable> CREATOR = new Parcelable.Creator<NexoDeviceInfo$NexoDeviceState$$Parcelable>() {
    @Override
    public NexoDeviceInfo$NexoDeviceState$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new NexoDeviceInfo$NexoDeviceState$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public NexoDeviceInfo$NexoDeviceState$$Parcelable[] newArray(int size) {
      return new NexoDeviceInfo$NexoDeviceState$$Parcelable[size];
    }
  };

  /**
   * Expects the layout from write: an identity int, followed by the name only when that identity
   * is new in this parcel.
   */
  public static com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      // A reserved identity has no finished value yet, so resolving it would not work and an
      // exception is thrown instead.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState) identityMap$$1.get(identity$$1);
    }

    com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState nexoDeviceState$$3;
    String string$$0 = parcel$$2.readString();
    // Enum.valueOf throws IllegalArgumentException if the name matches no NexoDeviceState
    // constant.
    nexoDeviceState$$3 = string$$0 == null ? null : (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState) Enum.valueOf(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.class, string$$0);
    // The result is registered even when it is null, so a later back-reference to this identity
    // resolves to the same result.
    identityMap$$1.put(identity$$1, nexoDeviceState$$3);
    return nexoDeviceState$$3;
  }
}
