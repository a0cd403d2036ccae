/*
 * Lets a Channel travel through an Android Parcel by writing and reading its name, customer id and
 * id. write and read keep an IdentityCollection that maps each instance to an int key: a first
 * occurrence is written as its key followed by the three fields, a repeat as its key alone.
 * writeToParcel and createFromParcel each start with a new, empty collection, so sharing holds
 * only within one pass.
 */
package com.brivibex.dordelix.model.commissioning;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Channel$$Parcelable implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.commissioning.Channel> {

    private com.brivibex.dordelix.model.commissioning.Channel channel;

    public Channel$$Parcelable(com.brivibex.dordelix.model.commissioning.Channel wrappedChannel) {
        channel = wrappedChannel;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(channel, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.commissioning.Channel channel, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(channel);
        // A Channel that is already in identityMap is written as its key alone, so references to one
        // instance stay shared after reading.
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new key, which goes first so read can
            // check it before any field; the field order here (name, customer id, id) must match
            // read's.
            parcel.writeInt(identityMap.put(channel));
            parcel.writeString(channel.getName());
            parcel.writeInt(channel.getCustomerId());
            parcel.writeInt(channel.getId());
        }
    }

    @Override
    public com.brivibex.dordelix.model.commissioning.Channel getParcel() {
        return channel;
    }

    public static final Parcelable.Creator<com.brivibex.dordelix.model.commissioning.Channel$$Parcelable> CREATOR = new Parcelable.Creator<com.brivibex.dordelix.model.commissioning.Channel$$Parcelable>() {

        @Override
        public com.brivibex.dordelix.model.commissioning.Channel$$Parcelable createFromParcel(Parcel parcel) {
            // Each createFromParcel reads exactly one Channel, with a fresh identity map.
            return new com.brivibex.dordelix.model.commissioning.Channel$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public com.brivibex.dordelix.model.commissioning.Channel$$Parcelable[] newArray(int size) {
            return new com.brivibex.dordelix.model.commissioning.Channel$$Parcelable[size];
        }
    };

    /**
     * A known key returns the stored Channel. An unknown key builds a new Channel from the three
     * values that follow.
     */
    public static com.brivibex.dordelix.model.commissioning.Channel read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key belongs to a Channel still being filled in, so meeting it again means
            // an instance refers back to itself, and reading stops.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.brivibex.dordelix.model.commissioning.Channel) identityMap.get(identity);
        }
        com.brivibex.dordelix.model.commissioning.Channel channel;
        // The new instance is held under a reservation before its fields are read, which is what
        // lets the check above spot a loop.
        int reservation = identityMap.reserve();
        channel = new com.brivibex.dordelix.model.commissioning.Channel();
        identityMap.put(reservation, channel);
        channel.setName(parcel.readString());
        channel.setCustomerId(parcel.readInt());
        // Example: a Channel named North with customer id 12 and id 3 comes back as that string,
        // then 12, then 3, the order write used.
        channel.setId(parcel.readInt());
        // Stores the completed Channel under the parcel's key, so later occurrences reuse it.
        identityMap.put(identity, channel);
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
