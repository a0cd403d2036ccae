/*
 * Wraps an AuthenticatedUser.UserRole so that Parceler can carry it in an Android Parcel.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the static write
 * and read, which other wrappers can call with a shared map instead. A role goes into the parcel
 * as an identity key followed by its constant name, and read must take them back in that same
 * order.
 */
package com.brivibex.dordelix.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AuthenticatedUser$UserRole$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.AuthenticatedUser.UserRole> {

  private com.brivibex.dordelix.model.AuthenticatedUser.UserRole userRole;

  public AuthenticatedUser$UserRole$$Parcelable(com.brivibex.dordelix.model.AuthenticatedUser.UserRole userRole) {
    this.userRole = userRole;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(userRole, parcel, flags, new IdentityCollection());
  }

  /**
   * If this instance was already written through the same map, only its existing key is written,
   * so a repeated role costs one int. Otherwise the role is registered, its new key is written,
   * and then its name follows, or a null string for a null role.
   */
  public static void write(com.brivibex.dordelix.model.AuthenticatedUser.UserRole userRole, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(userRole);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(userRole));
      parcel.writeString(userRole == null ? null : (userRole.name()));
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }
  @Override
  public com.brivibex.dordelix.model.AuthenticatedUser.UserRole getParcel() {
    return userRole;
  }

  public static final Parcelable.Creator<com.brivibex.dordelix.model.AuthenticatedUser$UserRole$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.AuthenticatedUser$UserRole$$Parcelable>() {
    @Override
    public com.brivibex.dordelix.model.AuthenticatedUser$UserRole$$Parcelable createFromParcel(Parcel parcel) {
      return new com.brivibex.dordelix.model.AuthenticatedUser$UserRole$$Parcelable(read(parcel, new IdentityCollection()));
    }
    @Override
    public com.brivibex.dordelix.model.AuthenticatedUser$UserRole$$Parcelable[] newArray(int size) {
      return new com.brivibex.dordelix.model.AuthenticatedUser$UserRole$$Parcelable[size];
    }
  };
  /**
   * Reverses write. A key seen before returns the instance already rebuilt and reads no name. A
   * key still marked reserved means an object points back to one that is still being built, which
   * cannot be resolved, so the call throws.
   */
  public static  com.brivibex.dordelix.model.AuthenticatedUser.UserRole read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.brivibex.dordelix.model.AuthenticatedUser.UserRole) identityMap.get(identity);
    }
    com.brivibex.dordelix.model.AuthenticatedUser.UserRole userRole;
    String name = parcel.readString();
    // Enum.valueOf throws IllegalArgumentException when the name is not a current UserRole
    // constant, for example after a constant is renamed between writing and reading.
    userRole = name == null ? null : (Enum.valueOf(com.brivibex.dordelix.model.AuthenticatedUser.UserRole.class, name));
    identityMap.put(identity, userRole);
    return userRole;
  }
}
