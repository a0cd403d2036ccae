package com.dravalix.scs.scscommunicationsdk;

// The connecting user's authorisation key and access level
final class AccessCredentials
{
    private final String authorisationKey;
    private final int accessLevel;

    AccessCredentials(String authorisationKey, Integer accessLevel)
    {
        this.authorisationKey = authorisationKey;
        this.accessLevel = accessLevel;
    }
}
