/*
 * Carries one service event: a code, a period timestamp, an offset, a firmware code, and raw and
 * text values. Jackson reads and writes the timestamp as a formatted string through the annotated
 * getter and setter.
 */
package com.brivibex.dordelix.model.log;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class ServiceEvent {
    private String code;
    private Date periodTimeUTC;
    private int utcOffSet;
    private int firmwareCode;
    private int rawValue;
    private String value;
    
    public String getCode() {
        return code;
    }
    
    public int getFirmwareCode() {
        return firmwareCode;
    }
    
    /**
     * Jackson formats the date with this pattern in the GMT zone, whatever the device's zone, and
     * the stored offset is not applied to it. The same pattern on the setter keeps parsing
     * symmetric.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }
    
    public int getRawValue() {
        return rawValue;
    }
    
    public int getUtcOffSet() {
        return utcOffSet;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setFirmwareCode(int firmwareCode) {
        this.firmwareCode = firmwareCode;
    }
    
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public void setPeriodTimeUTC(Date periodTimeUTC) {
        this.periodTimeUTC = periodTimeUTC;
    }
    
    public void setRawValue(int rawValue) {
        this.rawValue = rawValue;
    }
    
    /**
     * The parameter name differs from the field, but the value is stored in utcOffSet.
     */
    public void setUtcOffSet(int utsOffSet) {
        this.utcOffSet = utsOffSet;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
}
