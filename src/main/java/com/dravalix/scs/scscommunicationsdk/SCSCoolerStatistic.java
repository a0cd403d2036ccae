package com.dravalix.scs.scscommunicationsdk;

/**
 * One named statistic value of a statistics set.
 */
public class SCSCoolerStatistic
{
    // Name of the statistic
    String statisticName;

    // Value of the statistic as text
    String statisticValue;

    SCSCoolerStatistic()
    {
    }

    public String getStatisticName()
    {
        return statisticName;
    }

    public String getStatisticValue()
    {
        return statisticValue;
    }
}
