package com.dravalix.scs.scscommunicationsdk;

import java.util.List;

/**
 * The events and statistics read from an SCS cooler in one request.
 */
public class SCSCoolerEventsAndStatistics
{
    // Timestamp of the last downloaded events and stats block
    long lastEventsAndStatsTimestamp;

    // Events read, oldest first
    List<SCSCoolerEvent> events;

    // Statistics sets read, oldest first
    List<SCSCoolerStatisticsSet> statistics;

    SCSCoolerEventsAndStatistics()
    {
    }

    public long getLastEventsAndStatsTimestamp()
    {
        return lastEventsAndStatsTimestamp;
    }

    public List<SCSCoolerEvent> getEvents()
    {
        return events;
    }

    public List<SCSCoolerStatisticsSet> getStatistics()
    {
        return statistics;
    }
}
