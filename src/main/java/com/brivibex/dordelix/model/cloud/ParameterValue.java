/*
 * Mutable bean pairing a string code with an integer firmware code and a raw integer value; unset
 * ints stay zero and the code stays null.
 */
package com.brivibex.dordelix.model.cloud;

public class ParameterValue {

    private String code;
    private int    firmwareCode;
    private int    rawValue;

    public String getCode() {
        return code;
    }

    public int getFirmwareCode() {
        return firmwareCode;
    }

    public int getRawValue() {
        return rawValue;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFirmwareCode(int firmwareCode) {
        this.firmwareCode = firmwareCode;
    }

    public void setRawValue(int rawValue) {
        this.rawValue = rawValue;
    }
}
