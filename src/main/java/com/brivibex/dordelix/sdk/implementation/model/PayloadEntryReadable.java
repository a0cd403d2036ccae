/*
 * Holds one series of numeric readings with the UTC time of its period and a separate offset;
 * Jackson writes the time as a GMT string.
 */
package com.brivibex.dordelix.sdk.implementation.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.List;

public class PayloadEntryReadable {

    private List<? extends Number> data;
    private Date                   periodTimeUTC;
    private int                    utcOffSet;

    public List<? extends Number> getData() {
        return data;
    }

    /**
     * Serializes as GMT text whatever utcOffSet holds, so a Date at epoch millisecond 0 becomes
     * "1970-01-01 00:00:00.000".
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING,
                timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setData(List<? extends Number> data) {
        this.data = data;
    }

    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }
}
