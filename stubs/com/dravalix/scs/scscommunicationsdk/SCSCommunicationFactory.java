package com.dravalix.scs.scscommunicationsdk;

import android.content.Context;

/**
 * Stand-in for the SCS cooler SDK's driver entry point (the driver core is not available): it
 * hands out the one SCSCommunication, which talks to the stand-in coolers of SCSCoolerStandIn.
 */
public final class SCSCommunicationFactory
{
    private static SCSCommunication instance;

    private SCSCommunicationFactory()
    {
    }

    /**
     * An empty SDK key is refused, as the driver needs one to start.
     */
    public static synchronized SCSCommunication initSCSCommunication(Context context, String sdkKey, long currentTimeInMs)
            throws SCSException
    {
        if (context == null || sdkKey == null || sdkKey.trim().isEmpty())
        {
            throw new SCSException("SCS driver needs a context and an SDK key");
        }
        if (instance == null)
        {
            instance = new SCSCommunication(context.getApplicationContext(), currentTimeInMs);
        }
        return instance;
    }
}
