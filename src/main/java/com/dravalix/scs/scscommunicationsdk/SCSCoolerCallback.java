package com.dravalix.scs.scscommunicationsdk;

/**
 * Receives the progress and the data of a request submitted for an SCS cooler. Request statuses
 * passed to onSCSRequestComplete: 0 connection interrupted, 1 connection failure, 2 not all
 * requested data retrieved, 3 all requested data retrieved, 4 no new data available.
 */
public interface SCSCoolerCallback
{
    void onSCSCoolerConnected(SCSProcessingEvent scsProcessingEvent);

    void onSCSCoolerDisconnected(SCSProcessingEvent scsProcessingEvent);

    void onCoolerInfoRetrieved(SCSCoolerInfo scsCoolerInfo);

    void onBeaconConfigurationRetrieved(SCSBeaconConfiguration scsBeaconConfiguration);

    void onCoolerRawtimestampRetrieved(String coolerName, long scsCoolerRawTimestamp);

    void onStatAndEventsRetrieved(SCSCoolerEventsAndStatistics scsCoolerEventsAndStatistics);

    void onNoNewStatAndEventsRetrieved(SCSCoolerEventsAndStatistics scsCoolerEventsAndStatistics);

    void onSCSRequestComplete(int scsRequestStatus);

    void onCoolerDetailsUpdated(SCSCoolerInfo scsCoolerInfo);

    void onCoolerError(SCSProcessingEvent scsProcessingEvent, SCSException e);

    void onCoolerEvent(SCSProcessingEvent scsProcessingEvent);
}
