/*
 * Reports the OS name, fixed to Android, and the OS release, read fresh from Build.VERSION.RELEASE
 * on each getVersion call.
 */
package com.brivibex.dordelix.model.cloud;

import android.os.Build;

public class DeviceInfo
{
  public DeviceInfo()
  {
    operatingSystem = "Android";
  }

  private String operatingSystem;

  /* ******************** Getters ******************** */

  public String getOperatingSystem()
  {
    return operatingSystem;
  }

  public String getVersion()
  {
    return Build.VERSION.RELEASE;
  }

}
