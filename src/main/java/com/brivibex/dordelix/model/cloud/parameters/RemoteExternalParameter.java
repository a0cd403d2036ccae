/*
 * One remote parameter entry, as carried in the list of a ParametersUpdateRequest. It holds an
 * update id, value text and a type code in plain mutable fields with no checks.
 */
package com.brivibex.dordelix.model.cloud.parameters;

public class RemoteExternalParameter {

    /**
     * Boxed Integer, so it stays null until an update id is set.
     */
    private Integer parameterUpdateId;
    private String value;
    private String parameterTypeCode;

    public Integer getParameterUpdateId() {
        return parameterUpdateId;
    }

    public String getParamterTypeCode() {
        return parameterTypeCode;
    }

    public String getValue() {
        return value;
    }

    public void setParameterUpdateId(Integer parameterUpdateId) {
        this.parameterUpdateId = parameterUpdateId;
    }

    public void setParamterTypeCode(String paramterTypeCode) {
        this.parameterTypeCode = paramterTypeCode;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
