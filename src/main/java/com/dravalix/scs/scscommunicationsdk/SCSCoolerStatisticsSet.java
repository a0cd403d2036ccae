package com.dravalix.scs.scscommunicationsdk;

import java.util.List;

/**
 * The statistics an SCS cooler logged at one time.
 */
public class SCSCoolerStatisticsSet
{
    // Cooler id the statistics came from
    String coolerId;

    // UTC time of the set in ms
    long utcTimestamp;

    // Cooler's raw timestamp of the set
    long rawTimestamp;

    // The statistics of the set
    List<SCSCoolerStatistic> statistics;

    SCSCoolerStatisticsSet()
    {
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

    public List<SCSCoolerStatistic> getStatistics()
    {
        return statistics;
    }
}
