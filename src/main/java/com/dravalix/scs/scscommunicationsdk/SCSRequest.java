package com.dravalix.scs.scscommunicationsdk;

/**
 * Common type of the requests an SDK client submits to the driver for a connected SCS cooler.
 */
public interface SCSRequest
{
}
