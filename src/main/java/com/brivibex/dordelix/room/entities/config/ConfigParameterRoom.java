/*
 * Stores one named parameter of a configuration details entry: its key, value, bounds kept as
 * strings, sign and float flags, description and visibility. ConfigRepository creates these from
 * server parameter responses. It later updates them in place by matching parameterId.
 */
package com.brivibex.dordelix.room.entities.config;

public class ConfigParameterRoom {
    /**
     * Local row id, which the constructor does not set.
     */
    private Integer id;
    /**
     * Id of the ConfigDetailsRoom this parameter belongs to. ConfigRepository loads a details
     * entry's parameters by this value.
     */
    private Integer detailsId;
    /**
     * Server-side parameter id. ConfigRepository compares it with each response id to pick the
     * stored row to update, and deletes rows whose id no longer comes back.
     */
    private String parameterId;
    private String key;
    private String value;
    /**
     * Lower and upper bounds are kept as text; nothing here parses or checks them.
     */
    private String minC;
    private String maxC;
    /**
     * These flags are boxed, so each can hold null as well as true or false.
     */
    private Boolean signed;
    private Boolean isFloat;
    private String description;
    private Boolean visible;

    public ConfigParameterRoom(Integer detailsId, String parameterId, String key, String value, String minC, String maxC, Boolean signed, Boolean isFloat, String description, Boolean visible) {
        this.detailsId = detailsId;
        this.parameterId = parameterId;
        this.key = key;
        this.value = value;
        this.minC = minC;
        this.maxC = maxC;
        this.signed = signed;
        this.isFloat = isFloat;
        this.description = description;
        this.visible = visible;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDetailsId() {
        return detailsId;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsFloat() {
        return isFloat;
    }

    public String getKey() {
        return key;
    }

    public String getMaxC() {
        return maxC;
    }

    public String getMinC() {
        return minC;
    }

    public String getParameterId() {
        return parameterId;
    }

    public Boolean getSigned() {
        return signed;
    }

    public String getValue() {
        return value;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailsId(Integer detailsId) {
        this.detailsId = detailsId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsFloat(Boolean aFloat) {
        isFloat = aFloat;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaxC(String maxC) {
        this.maxC = maxC;
    }

    public void setMinC(String minC) {
        this.minC = minC;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public void setSigned(Boolean aSigned) {
        signed = aSigned;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }
}
