/*
 * Holds one configuration file's model id, customer id, record id and list of parameters.
 * Parceler's BEAN mode carries it through these getter and setter pairs, so a new property needs
 * both a getter and a setter to survive a parcel round trip.
 */
package com.brivibex.dordelix.response;

import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class ConfigFileDetailsResponse {

    /**
     * This field may be null, and the parcel code keeps null distinct from an empty list.
     */
    private List<ConfigFileParameterResponse> parameters;
    private String customerid;
    private String id;
    private String modelid;

    public String getCustomerid() {
        return customerid;
    }

    public String getId() {
        return id;
    }

    public String getModelid() {
        return modelid;
    }

    public List<ConfigFileParameterResponse> getParameters() {
        return parameters;
    }

    public void setCustomerid(String customerid) {
        this.customerid = customerid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModelid(String modelid) {
        this.modelid = modelid;
    }

    public void setParameters(List<ConfigFileParameterResponse> parameters) {
        this.parameters = parameters;
    }
}
