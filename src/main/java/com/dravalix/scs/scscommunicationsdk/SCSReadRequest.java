package com.dravalix.scs.scscommunicationsdk;

/**
 * An instance of object implementing the {@code SCSReadRequest} is created using a corresponding
 * {@link SCSReadRequestBuilder SCSReadRequest Builder}.
 */
public interface SCSReadRequest extends SCSRequest
{
    /**
     * Indicates whether the SCS Info fridge's data should be read using this read data request or
     * not
     *
     * @return A value of 'true' is returned when the Read Info Request was created using {@link
     * SCSReadRequestBuilder#requestSCSCoolerInfo(boolean) SCS Info Data Request builder} and a
     * value of 'false' when this information is not requested.
     */
    boolean isReadInfoRequested();

    /**
     * Indicates whether the SCS raw timestamp should be read using this read data request or not
     *
     * @return A value of 'true' is returned when the Read Info Request was created using {@link
     * SCSReadRequestBuilder#requestSCSCoolerRawTimestamp(boolean) SCS Raw Timestamp Data Request
     * builder} and a value of 'false' when this information is not requested.
     */
    boolean isReadRawTimestampRequested();

    /**
     * Indicates whether the SCS Events and Stats should be read using this read data request or not
     *
     * @return A value of 'true' is returned when the Read Info Request was created using {@link
     * SCSReadRequestBuilder#requestSCSCoolerEventsAndStats(boolean, long) SCS Events and Stats Data
     * Request builder} and a value of 'false' when this information is not requested.
     */
    boolean isReadEventsAndStatsRequested();

    /**
     * Returns if the retry counts for read data block operations should be reset.
     *
     * @return Returns 'true' if the read data block retry counts should be reset. 'False' if the
     * retry counts should be maintained.
     */
    boolean resetRetryCounts();

    /**
     * Determines whether BeaconConfig information should or should not be read as part of this
     * request.
     *
     * @return Returns true if Beacon configuration information is requested. False is returned
     * otherwise
     */
    boolean isReadBeaconConfigRequested();

    /**
     * Returns the client's current time given to the request builder.
     *
     * @return Current time in milliseconds.
     */
    long getCurrentTimeInMs();

    /**
     * Returns the timestamp of the last downloaded events and stats block given to the request
     * builder.
     *
     * @return Timestamp of the last downloaded block of the events and stats.
     */
    long getLastEventsAndStatsTimestamp();
}
