/*
 * A bean describing one device position record: ids, serial number, signal strength, UTC offset,
 * location age, accuracy, a nested Position, firmware version, a device UUID and a period time.
 * Parceler copies it property by property through the getters and setters, and Jackson formats the
 * period time as a GMT string.
 */
package com.brivibex.dordelix.model.cloud;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class CloudCallDevicePosition
{
  private String mCustomerAssetId;

  private String mSerialNumber;
  private int    mRSSI;
  private int    mUtcOffSet;
  private String mDetectionTypeId;
  private int    mLocationAgeSeconds;
  private int    mAccuracy;

  private Position mPosition;

  private String mFirmwareVersion;
  private String mMDeviceUUID;

  private Date mPeriodTimeUTC;

  /**
   * The Parcelable reader builds the object with this constructor and then fills it through the
   * setters.
   */
  public CloudCallDevicePosition()
  {
  }

  public int getAccuracy()
  {
    return mAccuracy;
  }

  public String getCustomerAssetId()
  {
    return mCustomerAssetId;
  }

  public String getDetectionTypeId()
  {
    return mDetectionTypeId;
  }

  public String getFirmwareVersion()
  {
    return mFirmwareVersion;
  }

  public int getLocationAgeSeconds()
  {
    return mLocationAgeSeconds;
  }

  public String getMDeviceUUID()
  {
    return mMDeviceUUID;
  }

  /**
   * Jackson writes the date as text in GMT; for example, a Date at epoch millisecond 0 becomes
   * 1970-01-01 00:00:00.000 whatever the phone's time zone.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
  public Date getPeriodTimeUTC()
  {
    return mPeriodTimeUTC;
  }

  public Position getPosition()
  {
    return mPosition;
  }

  public int getRSSI()
  {
    return mRSSI;
  }

  public String getSerialNumber()
  {
    return mSerialNumber;
  }

  public int getUtcOffSet()
  {
    return mUtcOffSet;
  }

  public void setAccuracy( int accuracy )
  {
    this.mAccuracy = accuracy;
  }

  public void setCustomerAssetId( String customerAssetId )
  {
    this.mCustomerAssetId = customerAssetId;
  }

  public void setDetectionTypeId( String detectionTypeId )
  {
    this.mDetectionTypeId = detectionTypeId;
  }

  public void setFirmwareVersion(String firmwareVersion)
  {
    this.mFirmwareVersion = firmwareVersion;
  }

  public void setLocationAgeSeconds( int locationAgeSeconds )
  {
    this.mLocationAgeSeconds = locationAgeSeconds;
  }

  public void setMDeviceUUID(String mDeviceUUID)
  {
    this.mMDeviceUUID = mDeviceUUID;
  }

  /**
   * Same pattern and zone as the getter, so a value written by getPeriodTimeUTC is parsed back to
   * the same Date, milliseconds included.
   */
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
  public void setPeriodTimeUTC( Date periodTimeUTC )
  {
    this.mPeriodTimeUTC = periodTimeUTC;
  }

  public void setPosition( Position position )
  {
    this.mPosition = position;
  }

  public void setRSSI(int RSSI)
  {
    this.mRSSI = RSSI;
  }

  public void setSerialNumber(String serialNumber)
  {
    this.mSerialNumber = serialNumber;
  }

  public void setUtcOffSet(int utcOffSet)
  {
    this.mUtcOffSet = utcOffSet;
  }
}
