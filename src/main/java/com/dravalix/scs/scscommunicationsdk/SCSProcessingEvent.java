package com.dravalix.scs.scscommunicationsdk;

/**
 * The {@code SCSProcessingEvent} is an interface class that provides access to performed
 * processing event's data.
 */
public interface SCSProcessingEvent
{
    /**
     * Returns code that represents the cooler's processing step when the event happened.
     *
     * @return Code representing the cooler's processing step for this event.
     */
    int getCoolerEventType();

    /**
     * Returns the UTC timestamp of this event.
     *
     * @return UTC timestamp of this event.
     */
    long getTimeStampUtc();

    /**
     * Returns a value of event error flag.
     *
     * @return A value of 'true' is returned for an error event.
     */
    boolean isError();

    /**
     * Returns an integer representing the transaction progress as a percentage.
     *
     * @return Progress percentage of the transaction in progress.
     */
    int getProgressPercentage();

    /**
     * Returns the name of SCS cooler that issued the event.
     *
     * @return The name of the SCS cooler that issued the event.
     */
    String getSCSCoolerName();

    /**
     * Returns the bottler asset number of the cooler.
     *
     * @return Bottler asset number of the cooler.
     */
    String getBottlerAssetNumber();

    /**
     * Returns a textual description of the processing step.
     *
     * @return Text describing the process step.
     */
    String getProcessingEventDescription();
}
