/*
 * Carries a Position across an Android Parcel as an identity key followed by two floats, latitude
 * then longitude. The static write and read share one IdentityCollection per pass, so a Position
 * seen twice is written in full once and afterwards only as its key. writeToParcel and the CREATOR
 * each begin a new collection. read must follow write's order, since Parcel values are positional.
 */
package com.brivibex.dordelix.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Position$$Parcelable implements Parcelable, ParcelWrapper<Position> {
    public static final Parcelable.Creator<Position$$Parcelable> CREATOR = new Creator<Position$$Parcelable>() {
        @Override
        public Position$$Parcelable createFromParcel(Parcel parcel) {
            return new Position$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Position$$Parcelable[] newArray(int size) {
            return new Position$$Parcelable[size];
        }
    };
    private Position position;

    public Position$$Parcelable(Position position) {
        this.position = position;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(position, parcel, flags, new IdentityCollection());
    }

    public static void write(Position position, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 marks a position not yet written in this pass; any other key is written
        // alone as a back-reference.
        int identity = identityMap.getKey(position);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(position));
        parcel.writeFloat(position.getLat());
        parcel.writeFloat(position.getLong());
    }

    public static Position read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (Position) identityMap.get(identity);
            }
            // Thrown when the key names an entry that is still reserved, meaning the object is
            // referenced before its own read has finished.
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        int key = identityMap.reserve();
        Position position = new Position();
        identityMap.put(key, position);
        position.setLat(parcel.readFloat());
        position.setLong(parcel.readFloat());
        // Storing the instance under the key from the parcel lets later back-references in this
        // pass return this same object.
        identityMap.put(identity, position);
        return position;
    }

    public int describeContents() {
        return 0;
    }

    public Position getParcel() {
        return position;
    }
}
