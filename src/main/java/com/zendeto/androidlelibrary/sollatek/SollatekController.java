/*
 * Plain holder of one controller reading: each setter stores its value without a check, and fields
 * never set stay false, zero or null. The class has setters only, so values are written here and
 * have no accessor in this class.
 */
package com.zendeto.androidlelibrary.sollatek;

/**
 * Readings of a Sollatek controller decoded from its advertisement by SmartDevice: door, outputs,
 * probe temperatures, alarms and the operation status text. Each controller type is a subclass.
 */
public class SollatekController {
    /**
     * Any int is accepted, including negatives.
     */
    private int alarmCount;
    private boolean ambientFaulty;
    /**
     * Stored as a signed byte, range -128 to 127; a caller casting 200 to byte stores -56.
     */
    private byte ambientProbTemp;
    private boolean compressorIsOn;
    private boolean condenserFaulty;
    private boolean condenserIsOn;
    private byte condenserProbTemp;
    /**
     * The high and low flags are independent fields; nothing here stops both from being true at
     * once.
     */
    private boolean condenserTempHigh;
    private boolean condenserTempLow;
    private boolean defrostFaulty;
    /**
     * A short, range -32768 to 32767, wider than the byte probe temperatures.
     */
    private short defrostTemp;
    /**
     * doorAlarm, doorMalfunction and doorOpen are separate flags; setting one leaves the others
     * unchanged.
     */
    private boolean doorAlarm;
    private boolean doorMalfunction;
    private boolean doorOpen;
    private boolean evaporatorIsOn;
    private boolean heaterIsOn;
    /**
     * Raw int with no range check; its high and low flags below are set separately and are not
     * derived from it.
     */
    private int inputVoltage;
    private boolean inputVoltageHigh;
    private boolean inputVoltageLow;
    private boolean lightsIsOn;
    /**
     * Null until set; any string is kept as given.
     */
    private String operationStatus;
    private boolean regulationFaulty;
    /**
     * Same short range as defrostTemp; regulationFaulty does not alter or clear it.
     */
    private short regulationTemp;

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setAmbientFaulty(boolean ambientFaulty) {
        this.ambientFaulty = ambientFaulty;
    }

    public void setAmbientProbTemp(byte ambientProbTemp) {
        this.ambientProbTemp = ambientProbTemp;
    }

    public void setCompressorIsOn(boolean compressorIsOn) {
        this.compressorIsOn = compressorIsOn;
    }

    public void setCondenserFaulty(boolean condenserFaulty) {
        this.condenserFaulty = condenserFaulty;
    }

    public void setCondenserIsOn(boolean condenserIsOn) {
        this.condenserIsOn = condenserIsOn;
    }

    public void setCondenserProbTemp(byte condenserProbTemp) {
        this.condenserProbTemp = condenserProbTemp;
    }

    public void setCondenserTempHigh(boolean condenserTempHigh) {
        this.condenserTempHigh = condenserTempHigh;
    }

    public void setCondenserTempLow(boolean condenserTempLow) {
        this.condenserTempLow = condenserTempLow;
    }

    public void setDefrostFaulty(boolean defrostFaulty) {
        this.defrostFaulty = defrostFaulty;
    }

    public void setDefrostTemp(short defrostTemp) {
        this.defrostTemp = defrostTemp;
    }

    public void setDoorAlarm(boolean doorAlarm) {
        this.doorAlarm = doorAlarm;
    }

    public void setDoorMalfunction(boolean doorMalfunction) {
        this.doorMalfunction = doorMalfunction;
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public void setEvaporatorIsOn(boolean evaporatorIsOn) {
        this.evaporatorIsOn = evaporatorIsOn;
    }

    public void setHeaterIsOn(boolean heaterIsOn) {
        this.heaterIsOn = heaterIsOn;
    }

    public void setInputVoltage(int inputVoltage) {
        this.inputVoltage = inputVoltage;
    }

    public void setInputVoltageHigh(boolean inputVoltageHigh) {
        this.inputVoltageHigh = inputVoltageHigh;
    }

    public void setInputVoltageLow(boolean inputVoltageLow) {
        this.inputVoltageLow = inputVoltageLow;
    }

    public void setLightsIsOn(boolean lightsIsOn) {
        this.lightsIsOn = lightsIsOn;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public void setRegulationFaulty(boolean regulationFaulty) {
        this.regulationFaulty = regulationFaulty;
    }

    public void setRegulationTemp(short regulationTemp) {
        this.regulationTemp = regulationTemp;
    }
}
