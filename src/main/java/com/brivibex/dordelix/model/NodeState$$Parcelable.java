/*
 * Wraps a NodeState so Android can pass it through a Parcel. The static write and read mirror each
 * other: each first exchanges an int identity from Parceler's IdentityCollection, then, for an
 * instance not seen yet, the progress int followed by the state's enum name as a string.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, so repeats are only shared
 * within one parcel.
 */
package com.brivibex.dordelix.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NodeState$$Parcelable
    implements Parcelable, ParcelWrapper<com.brivibex.dordelix.model.NodeState>
{

    private com.brivibex.dordelix.model.NodeState nodeState;
    public final static Parcelable.Creator<NodeState$$Parcelable> CREATOR = new Creator<NodeState$$Parcelable>() {


        @Override
        public NodeState$$Parcelable createFromParcel(Parcel parcel) {
            return new NodeState$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public NodeState$$Parcelable[] newArray(int size) {
            return new NodeState$$Parcelable[size] ;
        }

    }
    ;

    public NodeState$$Parcelable(com.brivibex.dordelix.model.NodeState state) {
        nodeState = state;
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(nodeState, parcel, flags, new IdentityCollection());
    }

    public static void write(com.brivibex.dordelix.model.NodeState source, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet in the map; any other value means it was already
        // written, so only its id goes out.
        int identity = identityMap .getKey(source);
        if ((identity != -1)) {
            parcel .writeInt(identity);
        } else {
            parcel .writeInt(identityMap .put(source));
            parcel .writeInt(source .getProgress());
            com.brivibex.dordelix.model.NodeState.State state = source .getState();
            // A null state is written as a null string, and read turns that back into null instead
            // of calling Enum.valueOf.
            parcel .writeString(((state == null)?null:state .name()));
        }
    }

    public com.brivibex.dordelix.model.NodeState getParcel() {
        return nodeState;
    }

    public static com.brivibex.dordelix.model.NodeState read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        if ((identityMap .containsKey(identity))) {
            // A known identity that is still only reserved means the object is needed while it is
            // being built, which this reader cannot resolve.
            if ((identityMap .isReserved(identity) ==true)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.brivibex.dordelix.model.NodeState) identityMap .get(identity));
        } else {
            // The new instance is registered before any field is read, so the reads must follow
            // write's order exactly: int progress, then the string state name.
            int key = identityMap .reserve();
            com.brivibex.dordelix.model.NodeState created = new com.brivibex.dordelix.model.NodeState();
            identityMap .put(key, created);
            created .setProgress(parcel .readInt());
            String stateName = parcel .readString();
            created .setState(((stateName == null)?null:Enum.valueOf(com.brivibex.dordelix.model.NodeState.State.class, stateName)));
            com.brivibex.dordelix.model.NodeState result = created;
            identityMap .put(identity, result);
            return result;
        }
    }

}
