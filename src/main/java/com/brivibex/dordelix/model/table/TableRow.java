/*
 * Bean holding one table row: its cell strings, a nullable header flag and a list of
 * TableSpanDescriptor entries, any of which may be null. The Parceler annotation links it to
 * TableRow$$Parcelable, which builds rows through the empty constructor and these setters.
 */
package com.brivibex.dordelix.model.table;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class TableRow implements Cloneable {

    private ArrayList<String> mContent;
    private Boolean            mIsHeader;
    private ArrayList<TableSpanDescriptor> mSpans;

    public TableRow() {

    }

    public ArrayList<String> getContent() {
        return mContent;
    }

    public Boolean getIsHeader() {
        return mIsHeader;
    }

    public ArrayList<TableSpanDescriptor> getSpans() {
        return mSpans;
    }

    public void setContent(ArrayList<String> content) {
        mContent = content;
    }

    public void setIsHeader(Boolean isHeader) {
        mIsHeader = isHeader;
    }

    public void setSpans(ArrayList<TableSpanDescriptor> spans) {
        mSpans = spans;
    }
}
