/*
 * Request body that pairs one device serial with a list of remote parameter entries. It is a plain
 * mutable bean with no validation, and the list it holds is the one the caller passes in.
 */
package com.brivibex.dordelix.model.cloud.parameters;

import java.util.List;

public class ParametersUpdateRequest {

    private String deviceSn;
    private List<RemoteExternalParameter> remoteParameters;

    public String getDeviceSn() {
        return deviceSn;
    }

    public List<RemoteExternalParameter> getRemoteParameters() {
        return remoteParameters;
    }

    public void setDeviceSn(String sn) {
        deviceSn = sn;
    }
    public void setRemoteParameters(List<RemoteExternalParameter> remoteParameters) {
        this.remoteParameters = remoteParameters;
    }

}
