/*
 * Carries one parameter update result: an update id, a value and a type code, each held in a plain
 * mutable field with no checks.
 */
package com.brivibex.dordelix.model.cloud.parameters;

public class ParametersUpdateResponse {

    private Integer parameterUpdateId;
    /**
     * Held as text for every parameter type, and no conversion happens in this class.
     */
    private String value;
    private String parameterTypeCode;

    public String getParameterTypeCode() {
        return parameterTypeCode;
    }

    public Integer getParameterUpdatedId() {
        return parameterUpdateId;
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
