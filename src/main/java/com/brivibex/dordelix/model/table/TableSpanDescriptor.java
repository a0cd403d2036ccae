/*
 * Bean with two ints, a field index and a span size, both 0 by default.
 * TableSpanDescriptor$$Parcelable writes them in that order and rebuilds the object through these
 * setters.
 */
package com.brivibex.dordelix.model.table;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class TableSpanDescriptor implements Cloneable {

    private int mFieldIndex;
    private int mSpanSize;

    public int getFieldIndex() {
        return mFieldIndex;
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    public void setFieldIndex(int fieldIndex) {
        mFieldIndex = fieldIndex;
    }

    public void setSpanSize(int spanSize) {
        mSpanSize = spanSize;
    }
}
