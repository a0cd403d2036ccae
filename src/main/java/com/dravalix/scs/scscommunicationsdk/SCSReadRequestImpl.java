/*
 * Implements SCSReadRequest as an immutable value: the constructor reads each of the builder's
 * seven getters once into a final field, and every accessor returns its field unchanged, so the
 * request gives the same answers however the builder changes after build().
 */
package com.dravalix.scs.scscommunicationsdk;

// The read request built by SCSReadRequestBuilder: a snapshot of the builder's values at build()
final class SCSReadRequestImpl implements SCSReadRequest
{
    private final boolean infoRequested;
    private final boolean rawTimestampRequested;
    private final boolean eventsAndStatsRequested;
    private final boolean beaconConfigRequested;
    private final boolean resetRetryCounts;
    private final long currentTimeInMs;
    private final long lastEventsAndStatsTimestamp;

    /**
     * Reads the builder's values at construction time only and does not keep the builder, so later
     * setter calls on the builder do not reach this request.
     */
    SCSReadRequestImpl(SCSReadRequestBuilder builder)
    {
        infoRequested = builder.isReadInfoRequested();
        rawTimestampRequested = builder.isReadRawTimestampRequested();
        eventsAndStatsRequested = builder.isReadEventsAndStatsRequested();
        beaconConfigRequested = builder.isReadBeaconConfigRequested();
        resetRetryCounts = builder.isResetRetryCounts();
        currentTimeInMs = builder.getCurrentTimeInMs();
        lastEventsAndStatsTimestamp = builder.getLastEventsAndStatsTimestamp();
    }

    @Override public boolean isReadInfoRequested()
    {
        return infoRequested;
    }

    @Override public boolean isReadRawTimestampRequested()
    {
        return rawTimestampRequested;
    }

    @Override public boolean isReadEventsAndStatsRequested()
    {
        return eventsAndStatsRequested;
    }

    /**
     * Unlike the other flags, this accessor has no "is" prefix; it returns the value the builder
     * gave through isResetRetryCounts().
     */
    @Override public boolean resetRetryCounts()
    {
        return resetRetryCounts;
    }

    @Override public boolean isReadBeaconConfigRequested()
    {
        return beaconConfigRequested;
    }

    @Override public long getCurrentTimeInMs()
    {
        return currentTimeInMs;
    }

    @Override public long getLastEventsAndStatsTimestamp()
    {
        return lastEventsAndStatsTimestamp;
    }
}
