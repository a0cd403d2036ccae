package com.brivibex.dordelix.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

/**
 * One event from a controller's log, as the event upload sends it: its code name (such as "DOOR
 * FAIL" or "HT CLR"), the UTC time of its period and the phone's UTC offset in minutes then.
 */
public class NexoEvent {
    private String eventCode;
    private Date periodTimeUTC;
    private int utcOffSet;

    public String getEventCode() {
        return eventCode;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS", shape = JsonFormat.Shape.STRING, timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }
}
