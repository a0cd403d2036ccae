package com.dravalix.scs.scscommunicationsdk;

/**
 * One event read from an SCS cooler's event log.
 */
public class SCSCoolerEvent
{
    // Event type code
    int eventType;

    // Event payload as text
    String eventData;

    // Text describing the event type
    String eventDescription;

    // Cooler id the event came from
    String coolerId;

    // UTC time of the event in ms
    long utcTimestamp;

    // Cooler's raw timestamp of the event
    long rawTimestamp;

    SCSCoolerEvent()
    {
    }

    public int getEventType()
    {
        return eventType;
    }

    public String getEventData()
    {
        return eventData;
    }

    public String getEventDescription()
    {
        return eventDescription;
    }

    public String getCoolerId()
    {
        return coolerId;
    }

    public long getUtcTimestamp()
    {
        return utcTimestamp;
    }

    public long getRawTimestamp()
    {
        return rawTimestamp;
    }
}
