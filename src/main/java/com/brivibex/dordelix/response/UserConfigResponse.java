/*
 * Holds the list of device configuration file models for a user. Parceler's BEAN mode moves it
 * through the single getter and setter pair, and a null list stays null across a parcel.
 */
package com.brivibex.dordelix.response;

import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class UserConfigResponse {

    private List<ConfigFileModelResponse> deviceConfigurationFileModels;

    public List<ConfigFileModelResponse> getDeviceConfigurationFileModels() {
        return deviceConfigurationFileModels;
    }

    public void setDeviceConfigurationFileModels(List<ConfigFileModelResponse> deviceConfigurationFileModels) {
        this.deviceConfigurationFileModels = deviceConfigurationFileModels;
    }
}
