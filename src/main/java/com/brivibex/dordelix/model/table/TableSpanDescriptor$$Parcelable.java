/*
 * Moves a TableSpanDescriptor through an Android Parcel as an identity key followed by its field
 * index and span size. The static write and read take a shared IdentityCollection, which lets
 * TableRow$$Parcelable embed spans inside a row record. A span already written in the same pass is
 * sent as just its key and reads back as the earlier instance. writeToParcel and CREATOR start a
 * fresh collection for a span parcelled on its own.
 */
package com.brivibex.dordelix.model.table;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TableSpanDescriptor$$Parcelable implements Parcelable, ParcelWrapper<TableSpanDescriptor> {

    private TableSpanDescriptor tableSpanDescriptor;

    public TableSpanDescriptor$$Parcelable(TableSpanDescriptor descriptor) {
        tableSpanDescriptor = descriptor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(tableSpanDescriptor, parcel, flags, new IdentityCollection());
    }

    /**
     * Field index must come before span size here, matching read, because both are bare ints with
     * nothing to tell them apart.
     */
    public static void write(TableSpanDescriptor descriptor, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity = identityMap.getKey(descriptor);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(descriptor));
			parcel.writeInt(descriptor.getFieldIndex());
			parcel.writeInt(descriptor.getSpanSize());
		}
    }

    public static TableSpanDescriptor read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A reserved key names an object still being built, so rather than hand back a
			// half-read instance, the read stops with an exception.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (TableSpanDescriptor) identityMap.get(identity);
		}
		int reservation = identityMap.reserve();
		TableSpanDescriptor descriptor = new TableSpanDescriptor();
		identityMap.put(reservation, descriptor);
		descriptor.setFieldIndex(parcel.readInt());
		descriptor.setSpanSize(parcel.readInt());
		identityMap.put(identity, descriptor);
		return descriptor;
    }

    public static final Parcelable.Creator<TableSpanDescriptor$$Parcelable> CREATOR = new Parcelable.Creator<TableSpanDescriptor$$Parcelable>() {

        @Override
		public TableSpanDescriptor$$Parcelable createFromParcel(Parcel parcel) {
			return new TableSpanDescriptor$$Parcelable(read(parcel, new IdentityCollection()));
		}

        @Override
		public TableSpanDescriptor$$Parcelable[] newArray(int size) {
			return new TableSpanDescriptor$$Parcelable[size];
		}

    };

    @Override
    public TableSpanDescriptor getParcel() {
        return tableSpanDescriptor;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
