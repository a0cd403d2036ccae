package com.dravalix.scs.scscommunicationsdk;

import androidx.annotation.NonNull;

/**
 * A SCS Fridge Read Data Request declares which data the SDK client asks from the driver to obtain
 * from a connected SCS fridge. The request is created using the builder {@link
 * SCSReadRequestBuilder#build()}.
 */
public final class SCSReadRequestBuilder
{
    // Connecting user's credentials
    private final AccessCredentials accessCredentials;

    // User's phone time - to be applied to the SCS Fridge
    private long currentTimeInMs;

    // Timestamp of the last downloaded events and stats block
    private long lastEventsAndStatsTimestamp;

    // Flag indicating whether info data should be read from the connected fridge
    private boolean infoRequested;

    // Flag indicating whether raw timestamp data should be read from the connected fridge
    private boolean rawTimestampRequested;

    // Flag indicating whether event and status data should be read from the connected fridge
    private boolean eventsAndStatsRequested;

    // Flag indicating whether beacon config data should be read from the connected fridge
    private boolean beaconConfigRequested;

    // Flag indicating whether retry counts for read data block operations should be reset
    private boolean resetRetryCounts;

    /**
     * @param authorisationKey User's application authorisation key
     * @param accessLevel      User's application access level
     * @param currentTimeInMs  Current time in milliseconds.
     * @param resetRetryCounts The flag describing whether retry counts for read data block
     *                         operations should be reset.
     */
    public SCSReadRequestBuilder(@NonNull String authorisationKey, @NonNull Integer accessLevel,
                                 @NonNull Long currentTimeInMs, boolean resetRetryCounts)
    {
        // Unboxing a null currentTimeInMs throws NullPointerException here. @NonNull is only an
        // annotation and does not stop a null argument.
        accessCredentials = new AccessCredentials(authorisationKey, accessLevel);
        this.currentTimeInMs = currentTimeInMs;
        this.resetRetryCounts = resetRetryCounts;
    }

    /**
     * Creates a builder with access level 1.
     *
     * @param authorisationKey User's application authorisation key
     * @param currentTimeInMs  Current time in milliseconds.
     * @param resetRetryCounts The flag describing whether retry counts for read data block
     *                         operations should be reset.
     */
    public SCSReadRequestBuilder(@NonNull String authorisationKey, @NonNull Long currentTimeInMs,
                                 boolean resetRetryCounts)
    {
        // Access level is fixed at 1 for this constructor.
        accessCredentials = new AccessCredentials(authorisationKey, 1);
        this.currentTimeInMs = currentTimeInMs;
        this.resetRetryCounts = resetRetryCounts;
    }

    /**
     * This flag sets and instructs the driver to create request for the Info data item to be read
     * from the connected SCS fridge.
     *
     * @param requestData Sets the value of info request flag.
     *
     * @return A reference to existing {@code SCSReadRequestBuilder} object.
     */
    public final SCSReadRequestBuilder requestSCSCoolerInfo(boolean requestData)
    {
        // Each call replaces the previous value, so passing false clears a flag set earlier.
        this.infoRequested = requestData;
        return this;
    }

    /**
     * This flag sets and instructs the driver to create request for the Raw Timestamp data item to
     * be read from the connected SCS fridge.
     *
     * @param requestData Sets the value of raw timestamp request flag.
     *
     * @return A reference to existing {@code SCSReadRequestBuilder} object.
     */
    public final SCSReadRequestBuilder requestSCSCoolerRawTimestamp(boolean requestData)
    {
        this.rawTimestampRequested = requestData;
        return this;
    }

    /**
     * This flag sets and instructs the driver to create request for the Event and Status data
     * items to be read from the connected SCS fridge.
     *
     * @param requestData                 Sets the value of event and status request flag.
     * @param lastEventsAndStatsTimestamp Timestamp of the last downloaded events and stats block.
     *
     * @return A reference to existing {@code SCSReadRequestBuilder} object.
     */
    public final SCSReadRequestBuilder requestSCSCoolerEventsAndStats(boolean requestData,
                                                                      long lastEventsAndStatsTimestamp)
    {
        // Passing false does not clear the timestamp. It is stored either way, and a later call
        // overwrites it.
        this.eventsAndStatsRequested = requestData;
        this.lastEventsAndStatsTimestamp = lastEventsAndStatsTimestamp;
        return this;
    }

    /**
     * This flag sets and instructs the driver to create request for the BeaconConfig data item to
     * be read from the connected SCS fridge.
     *
     * @param requestData Sets the value of beacon config request flag.
     *
     * @return A reference to existing {@code SCSReadRequestBuilder} object.
     */
    public final SCSReadRequestBuilder requestSCSCoolerBeaconConfig(boolean requestData)
    {
        this.beaconConfigRequested = requestData;
        return this;
    }


    /**
     * A method used to collect data and build a SCS fridge read data request.
     *
     * @return SCS fridge read data request.
     */
    public final SCSReadRequest build()
    {
        // Each call builds a new request from the builder's current values. The builder can be
        // changed and built again.
        SCSReadRequestImpl request = new SCSReadRequestImpl(this);
        // At least one of the four data items must be requested. A reset of retry counts on its
        // own does not make a valid request.
        if (request.isReadBeaconConfigRequested() || request.isReadInfoRequested()
                || request.isReadRawTimestampRequested() || request.isReadEventsAndStatsRequested())
        {
            return request;
        }
        else
        {
            // A request with no read data requests set is not allowed.
            throw new IllegalStateException();
        }
    }

    /**
     * These getters are package-private, so they are not part of the public builder API.
     */
    final boolean isReadBeaconConfigRequested()
    {
        return beaconConfigRequested;
    }

    final boolean isReadInfoRequested()
    {
        return infoRequested;
    }

    final boolean isReadRawTimestampRequested()
    {
        return rawTimestampRequested;
    }

    final boolean isReadEventsAndStatsRequested()
    {
        return eventsAndStatsRequested;
    }

    final long getLastEventsAndStatsTimestamp()
    {
        return lastEventsAndStatsTimestamp;
    }

    final long getCurrentTimeInMs()
    {
        return currentTimeInMs;
    }

    final boolean isResetRetryCounts()
    {
        return resetRetryCounts;
    }
}
