/*
 * Carries a BluetoothFirmwareVersion through an Android Parcel for Parceler. writeToParcel and
 * CREATOR each open a new IdentityCollection and call the static write and read. These encode an
 * identity key, then the sub-version, then the version. read must take the ints in the order write
 * puts them, so any new field has to go in at the same position on both sides.
 */
package com.brivibex.dordelix.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BluetoothFirmwareVersion$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.BluetoothFirmwareVersion> {

  private com.brivibex.dordelix.model.BluetoothFirmwareVersion bluetoothFirmwareVersion;

  public BluetoothFirmwareVersion$$Parcelable(com.brivibex.dordelix.model.BluetoothFirmwareVersion version) {
    this.bluetoothFirmwareVersion = version;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(bluetoothFirmwareVersion, parcel, flags, new IdentityCollection());
  }

  /**
   * A version already written through this map goes out as its key alone. A new one gets a key
   * from put, followed by its two ints, sub-version first and then version.
   */
  public static void write(com.brivibex.dordelix.model.BluetoothFirmwareVersion version, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(version);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(version));
      parcel.writeInt(version.getLmpPalSubVersion());
      parcel.writeInt(version.getLmpPalVersion());
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public com.brivibex.dordelix.model.BluetoothFirmwareVersion getParcel() {
    return bluetoothFirmwareVersion;
  }

  public static final Parcelable.Creator<com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable>() {
    @Override
    public com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable createFromParcel(Parcel parcel) {
      return new com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable(read(parcel, new IdentityCollection()));
    }
    @Override
    public com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable[] newArray(int size) {
      return new com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable[size];
    }
  };
  /**
   * A key already in the map returns the cached instance, so shared references come back as one
   * object. A reserved key means that object is still being built, and the call throws rather than
   * hand back a half-built instance.
   */
  public static  com.brivibex.dordelix.model.BluetoothFirmwareVersion read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.brivibex.dordelix.model.BluetoothFirmwareVersion) identityMap.get(identity);
    }
    com.brivibex.dordelix.model.BluetoothFirmwareVersion version;
    // The slot is reserved and the empty instance is put into it before any field is read, so the
    // object is registered while it is still being built.
    int reservedKey = identityMap.reserve();
    version = new com.brivibex.dordelix.model.BluetoothFirmwareVersion();
    identityMap.put(reservedKey, version);
    version.setLmpPalSubVersion(parcel.readInt());
    version.setLmpPalVersion(parcel.readInt());
    // The instance is filed under the key read from the parcel only after both fields are set, and
    // later references to that key resolve to it.
    identityMap.put(identity, version);
    return version;
  }
}
