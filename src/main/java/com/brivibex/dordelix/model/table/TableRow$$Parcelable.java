/*
 * Writes a TableRow into an Android Parcel and rebuilds it field by field through the row's
 * getters and setters. A row record is its identity key, then the spans list, then the header
 * flag, then the content strings. Each span is written through TableSpanDescriptor$$Parcelable
 * using the same IdentityCollection, so a span object shared by several rows is written once and
 * read back as one shared instance. writeToParcel and CREATOR each begin with a fresh collection.
 */
package com.brivibex.dordelix.model.table;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TableRow$$Parcelable implements Parcelable, ParcelWrapper<TableRow> {

    private TableRow tableRow;

    public TableRow$$Parcelable(TableRow row) {
        tableRow = row;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(tableRow, parcel, flags, new IdentityCollection());
    }

    /**
     * A null list or null header flag is written as -1, which read maps back to null, keeping null
     * distinct from empty. Example: two spans, header true and content ["a", "b"] give the key, 2,
     * two span records, 1, 1, 2, "a", "b".
     */
    public static void write(TableRow row, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity = identityMap.getKey(row);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(row));
			if (row.getSpans() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(row.getSpans().size());
				Iterator<TableSpanDescriptor> spanIterator = row.getSpans().iterator();
				while (spanIterator.hasNext()) {
					TableSpanDescriptor span = spanIterator.next();
					TableSpanDescriptor$$Parcelable.write(span, parcel, flags, identityMap);
				}
			}
			if (row.getIsHeader() == null) {
				parcel.writeInt(-1);
			} else {
				// This 1 is only a presence marker. The flag itself follows as 1 or 0.
				parcel.writeInt(1);
				parcel.writeInt(row.getIsHeader() ? 1 : 0);
			}
			if (row.getContent() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(row.getContent().size());
				Iterator<String> contentIterator = row.getContent().iterator();
				while (contentIterator.hasNext()) {
					String value = contentIterator.next();
					parcel.writeString(value);
				}
			}
		}
    }

    public static TableRow read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (TableRow) identityMap.get(identity);
		}
		// The unfinished row is stored under a reserved key before any span is read. It is stored
		// under the key taken from the parcel only once every field is set.
		int reservation = identityMap.reserve();
		TableRow row = new TableRow();
		identityMap.put(reservation, row);
		// Reads must follow the write order exactly (spans, header, content), because the parcel
		// carries no field names and any mismatch shifts every later value.
		int spanCount = parcel.readInt();
		ArrayList<TableSpanDescriptor> spans;
		if (spanCount < 0) {
			spans = null;
		} else {
			spans = new ArrayList<TableSpanDescriptor>(spanCount);
			for (int index = 0; index < spanCount; index++) {
				TableSpanDescriptor span = TableSpanDescriptor$$Parcelable.read(parcel, identityMap);
				spans.add(span);
			}
		}
		row.setSpans(spans);
		int headerMarker = parcel.readInt();
		Boolean isHeader;
		if (headerMarker < 0) {
			isHeader = null;
		} else {
			// Any stored value other than 1 reads as false.
			boolean headerValue = parcel.readInt() == 1;
			isHeader = Boolean.valueOf(headerValue);
		}
		row.setIsHeader(isHeader);
		int contentCount = parcel.readInt();
		ArrayList<String> content;
		if (contentCount < 0) {
			content = null;
		} else {
			content = new ArrayList<String>(contentCount);
			for (int index = 0; index < contentCount; index++) {
				String value = parcel.readString();
				content.add(value);
			}
		}
		row.setContent(content);
		identityMap.put(identity, row);
		return row;
    }

    public static final Parcelable.Creator<TableRow$$Parcelable> CREATOR = new Parcelable.Creator<TableRow$$Parcelable>() {

        @Override
		public TableRow$$Parcelable createFromParcel(Parcel parcel) {
			return new TableRow$$Parcelable(read(parcel, new IdentityCollection()));
		}

        @Override
		public TableRow$$Parcelable[] newArray(int size) {
			return new TableRow$$Parcelable[size];
		}

    };

    @Override
    public TableRow getParcel() {
        return tableRow;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
