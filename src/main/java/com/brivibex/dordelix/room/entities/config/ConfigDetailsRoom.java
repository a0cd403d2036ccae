/*
 * Holds one details entry of a configuration file: the local row id of its file, a file id,
 * customer and model ids as strings, and its list of parameters. ConfigRepository builds one from
 * a server details response and later reads it back with its parameters.
 */
package com.brivibex.dordelix.room.entities.config;

import java.util.List;

public class ConfigDetailsRoom {
    /**
     * The constructor leaves this null, and only setId fills it.
     */
    private Integer id;
    private String fileId;
    /**
     * Row id of the ConfigInfoRoom this entry belongs to. ConfigRepository reads it back right
     * after it inserts the file.
     */
    private Integer configId;
    private String customerId;
    private String modelId;
    private List<ConfigParameterRoom> parameters;

    public ConfigDetailsRoom(Integer configId, String fileId, String customerId, String modelId) {
        this.configId = configId;
        this.fileId = fileId;
        this.customerId = customerId;
        this.modelId = modelId;
    }

    public Integer getConfigId() {
        return configId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getFileId() {
        return fileId;
    }

    public Integer getId() {
        return id;
    }

    public String getModelId() {
        return modelId;
    }

    public List<ConfigParameterRoom> getParameters() {
        return parameters;
    }

    public void setConfigId(Integer configId) {
        this.configId = configId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setParameters(List<ConfigParameterRoom> parameters) {
        this.parameters = parameters;
    }
}
