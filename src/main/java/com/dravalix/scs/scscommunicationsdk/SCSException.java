package com.dravalix.scs.scscommunicationsdk;

/**
 * Raised by the SCS driver when it cannot be initialised or a request cannot be submitted.
 */
public class SCSException extends Exception
{
    public SCSException(String message)
    {
        super(message);
    }
}
