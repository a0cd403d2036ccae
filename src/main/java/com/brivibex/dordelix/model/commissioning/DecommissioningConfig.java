/*
 * Holds the state kept for decommissioning one device: a parameter list, a flag for whether those
 * parameters came from the cloud, a serial number, a customer asset id and a raw byte matrix.
 * Every accessor stores or returns the field itself, so the list and byte array are shared with
 * callers and changes made through either side show in both.
 */
package com.brivibex.dordelix.model.commissioning;

import com.brivibex.dordelix.model.NexoParameter;

import java.util.List;

public class DecommissioningConfig {

    /**
     * False until set, since it is a plain boolean; the list, strings and array start as null.
     */
    private boolean savedParametersFromCloud;
    private List<NexoParameter> savedParameters;
    private String nexoSerialNumber;
    private String customerAssetId;
    private byte[] rawMatrix;

    public boolean isSavedParametersFromCloud() {
        return savedParametersFromCloud;
    }

    public void setSavedParametersFromCloud(boolean savedParametersFromCloud) {
        this.savedParametersFromCloud = savedParametersFromCloud;
    }

    public List<NexoParameter> getSavedParameters() {
        return savedParameters;
    }

    public void setSavedParameters(List<NexoParameter> savedParameters) {
        this.savedParameters = savedParameters;
    }

    public String getNexoSerialNumber() {
        return nexoSerialNumber;
    }

    public void setNexoSerialNumber(String nexoSerialNumber) {
        this.nexoSerialNumber = nexoSerialNumber;
    }

    public byte[] getRawMatrix() {
        return rawMatrix;
    }

    public void setRawMatrix(byte[] rawMatrix) {
        this.rawMatrix = rawMatrix;
    }

    public String getCustomerAssetId() {
        return customerAssetId;
    }

    public void setCustomerAssetId(String customerAssetId) {
        this.customerAssetId = customerAssetId;
    }
}
