/*
 * Carries a CloudCallDevicePosition through an Android Parcel. The static write and read walk the
 * same eleven fields in the same order, handing the nested Position to Position$$Parcelable with
 * the same IdentityCollection, so a repeated object is written once and restored as one instance.
 * writeToParcel and CREATOR.createFromParcel are the entry points, and each starts its own
 * IdentityCollection, so that sharing spans only one top-level parcel.
 */
package com.brivibex.dordelix.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CloudCallDevicePosition$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.cloud.CloudCallDevicePosition>
{

  private com.brivibex.dordelix.model.cloud.CloudCallDevicePosition cloudCallDevicePosition;
  /**
   * Android uses CREATOR to rebuild the wrapper from a parcel or to size an array of wrappers.
   */
  public final static Parcelable.Creator<CloudCallDevicePosition$$Parcelable> CREATOR = new Creator<CloudCallDevicePosition$$Parcelable>()
                                                                                      {

                                                                                        @Override
                                                                                        public CloudCallDevicePosition$$Parcelable
                                                                                            createFromParcel( Parcel parcel )
                                                                                        {
                                                                                          return new CloudCallDevicePosition$$Parcelable( read(
                                                                                                                                                             parcel,
                                                                                                                                                             new IdentityCollection() ) );
                                                                                        }

                                                                                        @Override
                                                                                        public CloudCallDevicePosition$$Parcelable[] newArray( int size )
                                                                                        {
                                                                                          return new CloudCallDevicePosition$$Parcelable[size];
                                                                                        }

                                                                                      };

  public CloudCallDevicePosition$$Parcelable( com.brivibex.dordelix.model.cloud.CloudCallDevicePosition position )
  {
    cloudCallDevicePosition = position;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public static void write( com.brivibex.dordelix.model.cloud.CloudCallDevicePosition position,
                            Parcel parcel,
                            int flags,
                            IdentityCollection identityMap )
  {
    // A result other than -1 means this exact instance was already written under this map, so only
    // its id is emitted and the reader resolves it to the same object.
    int identity = identityMap.getKey( position );
    if ( ( identity != -1 ) )
    {
      parcel.writeInt( identity );
    }
    else
    {
      // put returns the id for this new instance; it goes first so read can tell a new object from
      // a back reference.
      parcel.writeInt( identityMap.put( position ) );
      parcel.writeString( position.getCustomerAssetId() );
      parcel.writeInt( position.getRSSI() );
      parcel.writeString( position.getSerialNumber() );
      parcel.writeString( position.getDetectionTypeId() );
      parcel.writeInt( position.getUtcOffSet() );
      parcel.writeInt( position.getLocationAgeSeconds() );
      parcel.writeInt( position.getAccuracy() );
      // Position is written inline through its own writer; a Position instance already written
      // earlier in this parcel becomes just its id.
      Position$$Parcelable.write( position.getPosition(), parcel, flags, identityMap );
      parcel.writeString( position.getFirmwareVersion() );
      parcel.writeString( position.getMDeviceUUID() );
      // The Date goes through Java serialization, so a null date is written too and read back as
      // null.
      parcel.writeSerializable( position.getPeriodTimeUTC() );
    }
  }

  @Override
  public com.brivibex.dordelix.model.cloud.CloudCallDevicePosition getParcel()
  {
    return cloudCallDevicePosition;
  }

  public static com.brivibex.dordelix.model.cloud.CloudCallDevicePosition read( Parcel parcel,
                                                                                 IdentityCollection identityMap )
  {
    // Every record starts with the id that write put in front of it.
    int identity = parcel.readInt();
    if ( ( identityMap.containsKey( identity ) ) )
    {
      // The id is known but its object is still being built, so this reader cannot finish the loop
      // and reading stops here.
      if ( ( identityMap.isReserved( identity ) == true ) )
      {
        throw new ParcelerRuntimeException( "An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory." );
      }
      return ( (com.brivibex.dordelix.model.cloud.CloudCallDevicePosition)identityMap.get( identity ) );
    }
    else
    {
      // The empty instance is stored under a reserved key before its fields are read, so the
      // nested Position read below can find it if it refers back.
      int key = identityMap.reserve();
      com.brivibex.dordelix.model.cloud.CloudCallDevicePosition created = new com.brivibex.dordelix.model.cloud.CloudCallDevicePosition();
      identityMap.put( key, created );
      // Reads must mirror write exactly: string, int, string, string, int, int, int, Position,
      // string, string, Date; swapping two writes without the matching reads shifts every later
      // field.
      created.setCustomerAssetId( parcel.readString() );
      created.setRSSI( parcel.readInt() );
      created.setSerialNumber( parcel.readString() );
      created.setDetectionTypeId( parcel.readString() );
      created.setUtcOffSet( parcel.readInt() );
      created.setLocationAgeSeconds( parcel.readInt() );
      created.setAccuracy( parcel.readInt() );
      created.setPosition( Position$$Parcelable.read( parcel, identityMap ) );
      created.setFirmwareVersion( parcel.readString() );
      created.setMDeviceUUID( parcel.readString() );
      // readSerializable returns an Object, so the cast relies on write having stored a Date or
      // null here.
      created.setPeriodTimeUTC( (Date)parcel.readSerializable() );
      com.brivibex.dordelix.model.cloud.CloudCallDevicePosition result = created;
      // Also registers the object under the id read from the parcel, so later references to that
      // id return it.
      identityMap.put( identity, result );
      return result;
    }
  }

  @Override
  public void writeToParcel( Parcel parcel, int flags )
  {
    write( cloudCallDevicePosition, parcel, flags, new IdentityCollection() );
  }

}
