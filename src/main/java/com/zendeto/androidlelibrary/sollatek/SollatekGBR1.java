/*
 * Holds one GBR1 controller's decoded readings as plain fields set through setters with no check.
 * Unlike SollatekFDE it has no door-disabled or light flag, and it names its counter alarmCount.
 * Every field keeps its Java default until its setter runs.
 */
package com.zendeto.androidlelibrary.sollatek;

/**
 * Readings of a GBR1 controller decoded from its advertisement by SmartDevice: door, outputs,
 * probe temperatures, alarms and the operation status text.
 */
public class SollatekGBR1 {
    private int alarmCount;
    private boolean compressorStatus;
    private boolean doorOpen;
    private boolean fanStatus;
    private boolean heaterStatus;
    /**
     * Status text as given to the setter; it is null until setOperationStatus is called.
     */
    private String operationStatus;
    private boolean probOneFaulty;
    /**
     * Probe temperatures are floats stored as received. Each defaults to 0.0f and is kept apart
     * from the matching faulty flag.
     */
    private float probOneTemp;
    private boolean probTwoFaulty;
    private float probTwoTemp;

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public void setCompressorStatus(boolean compressorStatus) {
        this.compressorStatus = compressorStatus;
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
