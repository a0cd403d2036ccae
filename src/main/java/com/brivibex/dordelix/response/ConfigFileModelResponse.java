/*
 * Groups the configuration files of one device model, which carries a name and a nullable numeric
 * id. Parceler's BEAN mode copies it through the getter and setter pairs below.
 */
package com.brivibex.dordelix.response;

import java.util.List;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class ConfigFileModelResponse {

    private List<ConfigFileResponse> files;
    /**
     * This is a boxed Long so that an absent id stays null. When parcelled, the null is written as
     * a -1 marker.
     */
    private Long modelId;
    private String modelName;

    public List<ConfigFileResponse> getFiles() {
        return files;
    }

    public Long getModelId() {
        return modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setFiles(List<ConfigFileResponse> files) {
        this.files = files;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
