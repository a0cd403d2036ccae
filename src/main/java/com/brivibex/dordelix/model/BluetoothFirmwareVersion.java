/*
 * Holds the Bluetooth LMP/PAL version and sub-version pair as a Parceler bean and shows it as a
 * dotted hex string.
 */
package com.brivibex.dordelix.model;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BluetoothFirmwareVersion {
   private int mLmpPalSubVersion;

   private int mLmpPalVersion;

   public int getLmpPalSubVersion() {
      return mLmpPalSubVersion;
   }

   public int getLmpPalVersion() {
      return mLmpPalVersion;
   }

   public void setLmpPalSubVersion(int lmpPalSubVersion) {
      mLmpPalSubVersion = lmpPalSubVersion;
   }

   public void setLmpPalVersion(int lmpPalVersion) {
      mLmpPalVersion = lmpPalVersion;
   }

   /**
    * Both numbers print in hex, and every zero digit is removed from the sub-version part. For
    * example, version 6 with sub-version 0x1000 gives "6.1".
    */
   @Override
   public String toString() {
      return Integer.toHexString(mLmpPalVersion) + "." + Integer.toHexString(mLmpPalSubVersion).replaceAll("0", "");
   }
}
