/*
 * Lets a RequestError.RequestErrorType travel inside an Android Parcel using the Parceler
 * library's identity scheme. Each write first emits an int key from the IdentityCollection shared
 * by one pass. A value already seen in that pass is written as its key alone, while a new value
 * gets a fresh key followed by its enum name. read mirrors this: a known key returns the cached
 * value, and an unknown key reads the name and rebuilds the constant. Writes and reads must
 * therefore run in the same order and share one IdentityCollection per pass.
 */
package com.brivibex.dordelix.request;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RequestError$RequestErrorType$$Parcelable implements Parcelable, ParcelWrapper<RequestError.RequestErrorType> {

    private RequestError.RequestErrorType errorType;

    public static final Creator<RequestError$RequestErrorType$$Parcelable> CREATOR = new Creator<RequestError$RequestErrorType$$Parcelable>() {
        @Override
        public RequestError$RequestErrorType$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts with an empty identity map, so keys never carry over
            // between parcels.
            return new RequestError$RequestErrorType$$Parcelable(RequestError$RequestErrorType$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public RequestError$RequestErrorType$$Parcelable[] newArray(int size) {
            return new RequestError$RequestErrorType$$Parcelable[size];
        }
    };

    public RequestError$RequestErrorType$$Parcelable(RequestError.RequestErrorType wrappedType) {
        errorType = wrappedType;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(errorType, parcel, flags, new IdentityCollection());
    }

    public static void write(RequestError.RequestErrorType type, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(type);
        // -1 means the value has not yet been recorded in this pass.
        if (identity != -1) {
                        parcel.writeInt(identity);
                    } else {
                    parcel.writeInt(identityMap.put(type));
                    // A null type writes a null name, which read turns back into null.
                    parcel.writeString(type == null ? null : type.name());
                }
    }

    public static RequestError.RequestErrorType read(Parcel parcel, IdentityCollection identityMap) {
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
                // As the thrown message says, a reserved key signals an instance loop, so reading
                // cannot continue.
                if (identityMap.isReserved(key)) {
                        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
                    }
                return (RequestError.RequestErrorType) identityMap.get(key);
            } else {
                String name = parcel.readString();
                // Enum.valueOf throws IllegalArgumentException when the name matches no constant,
                // so the names on both sides must agree.
                RequestError.RequestErrorType type = name == null ? null : (RequestError.RequestErrorType)Enum.valueOf(RequestError.RequestErrorType.class, name);
                identityMap.put(key, type);
                return type;
            }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public RequestError.RequestErrorType getParcel() {
        return errorType;
    }

}
