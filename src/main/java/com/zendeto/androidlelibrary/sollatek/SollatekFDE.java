/*
 * Holds one controller's decoded readings as plain fields, each written by its own setter with no
 * check or conversion. SollatekFDEx3 extends it without adding fields, so both share this layout.
 * The object starts with Java defaults (false, 0, 0.0f, null) and keeps whatever the decoder last
 * set.
 */
package com.zendeto.androidlelibrary.sollatek;

/**
 * Readings of a FDE controller decoded from its advertisement by SmartDevice: door, outputs,
 * probe temperatures, alarms and the operation status text.
 */
public class SollatekFDE {
    /**
     * Alarm count kept under this exact name, so its setter is setAlarmCont. It stays 0 until set.
     */
    private int alarmCont;
    private boolean compressorStatus;
    private boolean doorDisabled;
    private boolean doorOpen;
    private boolean fanStatus;
    private boolean heaterStatus;
    private boolean lightStatus;
    private String operationStatus;
    private boolean probOneFaulty;
    /**
     * Temperature of the first probe. It is 0.0f until set, so an unset reading looks like zero;
     * probOneFaulty is kept apart from it.
     */
    private float probOneTemp;
    private boolean probTwoFaulty;
    private float probTwoTemp;

    public void setAlarmCont(int alarmCont) {
        this.alarmCont = alarmCont;
    }

    public void setCompressorStatus(boolean compressorStatus) {
        this.compressorStatus = compressorStatus;
    }

    public void setDoorDisabled(boolean doorDisabled) {
        this.doorDisabled = doorDisabled;
    }

    public void setDoorOpen(boolean doorOpen) {
        this.doorOpen = doorOpen;
    }

    public void setFanStatus(boolean fanStatus) {
        this.fanStatus = fanStatus;
    }

    public void setHeaterStatus(boolean heaterStatus) {
        this.heaterStatus = heaterStatus;
    }

    public void setLightStatus(boolean lightStatus) {
        this.lightStatus = lightStatus;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public void setProbOneFaulty(boolean probOneFaulty) {
        this.probOneFaulty = probOneFaulty;
    }

    public void setProbOneTemp(float probOneTemp) {
        this.probOneTemp = probOneTemp;
    }

    public void setProbTwoFaulty(boolean probTwoFaulty) {
        this.probTwoFaulty = probTwoFaulty;
    }

    public void setProbTwoTemp(float probTwoTemp) {
        this.probTwoTemp = probTwoTemp;
    }
}
