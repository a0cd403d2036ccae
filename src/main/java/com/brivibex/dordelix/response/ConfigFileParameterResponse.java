/*
 * Holds one configuration parameter as strings (description, id, key, value, maxC, minC) plus
 * three nullable flags. Jackson binds the flags from JSON keys that differ from the field names.
 * Parceler's BEAN mode moves every value through the getter and setter pairs.
 */
package com.brivibex.dordelix.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class ConfigFileParameterResponse {

    private String description;
    private String id;
    /**
     * Jackson reads and writes this flag under the JSON key "Float".
     */
    @JsonProperty("Float")
    private Boolean isFloat;
    /**
     * Jackson maps the JSON key "Signed" to this field. Parceler reaches it through getSigned and
     * setSigned.
     */
    @JsonProperty("Signed")
    private Boolean isSigned;
    /**
     * Jackson maps the JSON key "IsVisible" to this field. Parceler reaches it through getVisible
     * and setVisible.
     */
    @JsonProperty("IsVisible")
    private Boolean isVisible;
    private String key;
    private String maxC;
    private String minC;
    private String value;

    public String getDescription() {
        return description;
    }

    public String getId() {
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

    /**
     * The getter name drops the "is" prefix of the field. The parcel code calls getSigned, so
     * renaming it requires changing ConfigFileParameterResponse$$Parcelable as well.
     */
    public Boolean getSigned() {
        return isSigned;
    }

    public String getValue() {
        return value;
    }

    public Boolean getVisible() {
        return isVisible;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFloat(Boolean isFloat) {
        this.isFloat = isFloat;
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

    public void setSigned(Boolean signed) {
        isSigned = signed;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }
}
