/*
 * Holds one GBR4 controller's decoded readings as plain fields set through setters with no check.
 * It matches SollatekGBR1 with an added light flag. Every field keeps its Java default until its
 * setter runs.
 */
package com.zendeto.androidlelibrary.sollatek;

/**
 * Readings of a GBR4 controller decoded from its advertisement by SmartDevice: door, outputs,
 * probe temperatures, alarms and the operation status text.
 */
public class SollatekGBR4 {
    private int alarmCount;
    private boolean compressorStatus;
    private boolean doorOpen;
    private boolean fanStatus;
    private boolean heaterStatus;
    private boolean lightStatus;
    private String operationStatus;
    /**
     * The probe fault flags are named prob1Faulty and prob2Faulty, while the temperatures use
     * probOneTemp and probTwoTemp. Callers therefore set the flags through setProb1Faulty and
     * setProb2Faulty, not the names used in SollatekGBR1.
     */
    private boolean prob1Faulty;
    private boolean prob2Faulty;
    /**
     * Both temperatures default to 0.0f until set.
     */
    private float probOneTemp;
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

    public void setLightStatus(boolean lightStatus) {
        this.lightStatus = lightStatus;
    }

    public void setOperationStatus(String operationStatus) {
        this.operationStatus = operationStatus;
    }

    public void setProb1Faulty(boolean prob1Faulty) {
        this.prob1Faulty = prob1Faulty;
    }

    public void setProb2Faulty(boolean prob2Faulty) {
        this.prob2Faulty = prob2Faulty;
    }

    public void setProbOneTemp(float probOneTemp) {
        this.probOneTemp = probOneTemp;
    }

    public void setProbTwoTemp(float probTwoTemp) {
        this.probTwoTemp = probTwoTemp;
    }
}
