/*
 * Wraps a NexoDeviceInfo so it can travel through an Android Parcel, and rebuilds it on the other
 * side. Writing goes from writeToParcel into the static write, which records each field in a fixed
 * order. Reading goes from CREATOR.createFromParcel into the static read, which consumes those
 * fields in exactly that order. Nested values of types that have their own wrappers go through
 * those wrappers' static write and read. They pass along the same IdentityCollection, so an
 * instance reached twice is stored once and later referred to by its integer identity.
 */
package com.brivibex.dordelix.model.device;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NexoDeviceInfo$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.device.NexoDeviceInfo>
{

  /**
   * The wrapped instance: the one given to the constructor, or the one read rebuilt, returned
   * unchanged by getParcel.
   */
  private com.brivibex.dordelix.model.device.NexoDeviceInfo nexoDeviceInfo$$0;

  public NexoDeviceInfo$$Parcelable(com.brivibex.dordelix.model.device.NexoDeviceInfo nexoDeviceInfo$$2) {
    nexoDeviceInfo$$0 = nexoDeviceInfo$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write starts a new IdentityCollection, so identities are numbered per parcel
    // and never shared between separate writes.
    write(nexoDeviceInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.brivibex.dordelix.model.device.NexoDeviceInfo nexoDeviceInfo$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an instance not yet written in this pass; any other value means it was
    // already written.
    int identity$$0 = identityMap$$0.getKey(nexoDeviceInfo$$1);
    if (identity$$0 != -1) {
      // Back-reference: only the earlier identity is written, so a shared or cyclic reference does
      // not write the object's fields a second time.
      parcel$$1.writeInt(identity$$0);
    } else {
    // The new identity goes in before the fields so that read can register the instance before it
    // reads nested objects that may point back to it.
    parcel$$1.writeInt(identityMap$$0.put(nexoDeviceInfo$$1));
    // Nested types are written by their own wrappers with the same flags and identity map, so
    // shared instances stay shared across the whole graph.
    com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable.write(nexoDeviceInfo$$1.getDevicePeriod(), parcel$$1, flags$$0, identityMap$$0);
    com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable.write(nexoDeviceInfo$$1.getBluetoothFirmwareVersion(), parcel$$1, flags$$0, identityMap$$0);
    // Booleans are stored as ints, 1 for true and 0 for false; read turns them back with readInt()
    // == 1.
    parcel$$1.writeInt(nexoDeviceInfo$$1.isBackgroundNotificationShowing() ? 1 : 0);
    // ExpiringData fields go through writeParcelable, so ExpiringData must itself be Parcelable;
    // read restores them with readParcelable using this class's class loader.
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getAssetId(), flags$$0);
    parcel$$1.writeInt(nexoDeviceInfo$$1.isConnectedForIdentification() ? 1 : 0);
    parcel$$1.writeFloat(nexoDeviceInfo$$1.getLastNumberValueForBuzzerDurationParam());
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getNexoSyncState(), flags$$0);
    parcel$$1.writeString(nexoDeviceInfo$$1.getFirmwareVersion());
    com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable.write(nexoDeviceInfo$$1.getBeaconConfig(), parcel$$1, flags$$0, identityMap$$0);
    parcel$$1.writeInt(nexoDeviceInfo$$1.getBackgroundUpgradeFirmwareCurrentPage());
    // Dates are stored as Serializable and cast back to java.util.Date in read.
    parcel$$1.writeSerializable(nexoDeviceInfo$$1.getLastSeenTime());
    parcel$$1.writeInt(nexoDeviceInfo$$1.isForegroundNotificationShowing() ? 1 : 0);
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getRssi(), flags$$0);
    parcel$$1.writeInt(nexoDeviceInfo$$1.isLastBuzzerStateOn() ? 1 : 0);
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getUnauthorizedAccess(), flags$$0);
    parcel$$1.writeString(nexoDeviceInfo$$1.getBackgroundUpgradeFirmwareName());
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getCommissioningType(), flags$$0);
    parcel$$1.writeInt(nexoDeviceInfo$$1.isLastLightStateOn() ? 1 : 0);
    com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable.write(nexoDeviceInfo$$1.getNexoIdentifier(), parcel$$1, flags$$0, identityMap$$0);
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getNotificationClosed(), flags$$0);
    parcel$$1.writeSerializable(nexoDeviceInfo$$1.getLastSensorDataUpdate());
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getAssetOwnerId(), flags$$0);
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getMacAddress(), flags$$0);
    parcel$$1.writeFloat(nexoDeviceInfo$$1.getLastNumberValueForRsfTimeParam());
    parcel$$1.writeParcelable(nexoDeviceInfo$$1.getNodeState(), flags$$0);
    parcel$$1.writeFloat(nexoDeviceInfo$$1.getLastNumberValueForAlarmDelayParam());
    // The nullable Boolean takes one or two ints: null writes -1, TRUE writes 1 then 1, and FALSE
    // writes 1 then 0.
    if (nexoDeviceInfo$$1.getLightAvailable() == null) {
      parcel$$1.writeInt(-1);
    } else {
      parcel$$1.writeInt(1);
      parcel$$1.writeInt(nexoDeviceInfo$$1.getLightAvailable() ? 1 : 0);
    }
    com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState nexoDeviceState$$0 = nexoDeviceInfo$$1.getDeviceState();
    // The device state is stored by its constant name, or as a null string when there is no state,
    // so read can tell the two apart.
    parcel$$1.writeString(nexoDeviceState$$0 == null ? null : nexoDeviceState$$0.name());
    parcel$$1.writeInt(nexoDeviceInfo$$1.isShouldExtendTimeout() ? 1 : 0);
    }
  }

  @Override
  public int describeContents() {
    // Zero means the parcel holds no file descriptors or other special objects.
    return 0;
  }

  @Override
  public com.brivibex.dordelix.model.device.NexoDeviceInfo getParcel() {
    return nexoDeviceInfo$$0;
  }

  public static final Parcelable.Creator<NexoDeviceInfo$$Parcelable> CREATOR = new Parcelable.Creator<NexoDeviceInfo$$Parcelable>() {
    @Override
    public NexoDeviceInfo$$Parcelable createFromParcel(Parcel parcel$$3) {
      // A new IdentityCollection per unparcel matches the fresh one used by writeToParcel.
      return new NexoDeviceInfo$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public NexoDeviceInfo$$Parcelable[] newArray(int size) {
      return new NexoDeviceInfo$$Parcelable[size];
    }
  };

  /**
   * Reads the fields in exactly the order write produced them. Adding, removing or reordering a
   * field on one side alone shifts every later value onto the wrong setter.
   */
  public static com.brivibex.dordelix.model.device.NexoDeviceInfo read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // An identity already in the map is a back-reference to an instance rebuilt earlier in this
    // parcel, so that instance is returned instead of reading fields.
    if (identityMap$$1.containsKey(identity$$1)) {
      // A reserved identity has no finished instance behind it yet, so a reference to it cannot be
      // resolved and reading stops with an exception.
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.brivibex.dordelix.model.device.NexoDeviceInfo) identityMap$$1.get(identity$$1);
    }

    // The empty instance is stored under a reserved key before any nested read, so nested objects
    // that refer back to it find a real object.
    int key$$1 = identityMap$$1.reserve();
    com.brivibex.dordelix.model.device.NexoDeviceInfo nexoDeviceInfo$$3 = new com.brivibex.dordelix.model.device.NexoDeviceInfo();
    identityMap$$1.put(key$$1, nexoDeviceInfo$$3);
    nexoDeviceInfo$$3.setDevicePeriod(com.brivibex.dordelix.model.device.NexoDevicePeriod$$Parcelable.read(parcel$$2, identityMap$$1));
    nexoDeviceInfo$$3.setBluetoothFirmwareVersion(com.brivibex.dordelix.model.BluetoothFirmwareVersion$$Parcelable.read(parcel$$2, identityMap$$1));
    nexoDeviceInfo$$3.setBackgroundNotificationShowing(parcel$$2.readInt() == 1);
    nexoDeviceInfo$$3.setAssetId((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    // setDeviceState runs later in this sequence. A restored state of null, DISCONNECTED,
    // RESTARTING or SYNCING therefore clears the connected-for-identification flag set here.
    nexoDeviceInfo$$3.setConnectedForIdentification(parcel$$2.readInt() == 1);
    nexoDeviceInfo$$3.setLastNumberValueForBuzzerDurationParam(parcel$$2.readFloat());
    nexoDeviceInfo$$3.setNexoSyncState((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setFirmwareVersion(parcel$$2.readString());
    nexoDeviceInfo$$3.setBeaconConfig(com.brivibex.dordelix.model.commissioning.BeaconConfig$$Parcelable.read(parcel$$2, identityMap$$1));
    nexoDeviceInfo$$3.setBackgroundUpgradeFirmwareCurrentPage(parcel$$2.readInt());
    nexoDeviceInfo$$3.setLastSeenTime((java.util.Date) parcel$$2.readSerializable());
    nexoDeviceInfo$$3.setForegroundNotificationShowing(parcel$$2.readInt() == 1);
    nexoDeviceInfo$$3.setRssi((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setLastBuzzerStateOn(parcel$$2.readInt() == 1);
    nexoDeviceInfo$$3.setUnauthorizedAccess((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setBackgroundUpgradeFirmwareName(parcel$$2.readString());
    nexoDeviceInfo$$3.setCommissioningType((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setLastLightStateOn(parcel$$2.readInt() == 1);
    // setNexoIdentifier may set the light-availability flag to true, but the stored value read a
    // few steps later replaces it.
    nexoDeviceInfo$$3.setNexoIdentifier(com.brivibex.dordelix.model.device.NexoIdentifier$$Parcelable.read(parcel$$2, identityMap$$1));
    nexoDeviceInfo$$3.setNotificationClosed((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setLastSensorDataUpdate((java.util.Date) parcel$$2.readSerializable());
    nexoDeviceInfo$$3.setAssetOwnerId((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setMacAddress((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setLastNumberValueForRsfTimeParam(parcel$$2.readFloat());
    nexoDeviceInfo$$3.setNodeState((com.brivibex.dordelix.model.device.ExpiringData) parcel$$2.readParcelable(NexoDeviceInfo$$Parcelable.class.getClassLoader()));
    nexoDeviceInfo$$3.setLastNumberValueForAlarmDelayParam(parcel$$2.readFloat());
    // The second int is read only when the first is not negative: -1 gives null, while 1 followed
    // by 0 gives FALSE.
    nexoDeviceInfo$$3.setLightAvailable(parcel$$2.readInt() < 0 ? null : parcel$$2.readInt() == 1);
    String string$$0 = parcel$$2.readString();
    // Enum.valueOf throws IllegalArgumentException when the stored name matches no NexoDeviceState
    // constant.
    nexoDeviceInfo$$3.setDeviceState(string$$0 == null ? null : (com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState) Enum.valueOf(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState.class, string$$0));
    nexoDeviceInfo$$3.setShouldExtendTimeout(parcel$$2.readInt() == 1);
    // The finished instance is also registered under the identity read from the parcel, so later
    // back-references to that number resolve to it.
    identityMap$$1.put(identity$$1, nexoDeviceInfo$$3);
    return nexoDeviceInfo$$3;
  }
}
