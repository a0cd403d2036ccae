/*
 * Binds a NexoParameter to an Integer remote id; both are set once in the constructor and have no
 * setters.
 */
package com.brivibex.dordelix.model;

public class RemoteNexoParameter {
    private Integer remoteId;
    private NexoParameter nexoParameter;

    public RemoteNexoParameter(Integer id, NexoParameter nexoParameter) {
        this.remoteId = id;
        this.nexoParameter = nexoParameter;
    }

    public NexoParameter getNexoParameter() {
        return nexoParameter;
    }

    public Integer getRemoteId() {
        return remoteId;
    }
}
