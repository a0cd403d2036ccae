/*
 * Holds four per-instance int counters for firmware-update commands, each starting at zero with a
 * getter, a setter and an increment, plus one limit shared by every instance.
 */
package com.melreTia.autodfu;

/**
 * Failure counters of the firmware-update commands; a command is sent again while its counter is
 * below getMAX_COUNT().
 */
public class CommandCountModel {

    /**
     * Static, so every instance returns the same limit of 3 from getMAX_COUNT().
     */
    private static final int MAX_COUNT = 3;

    private int Firmware_Detail_Count = 0;
    private int STM_DFU_Count = 0;
    private int Reset_Battery_Level_Count = 0;
    private int Deep_Sleep_Count = 0;

    public int getMAX_COUNT() {
        return MAX_COUNT;
    }

    public int getFirmware_Detail_Count() {
        return Firmware_Detail_Count;
    }

    /**
     * The setters let a caller reset a counter, for example to 0. The increments have no upper
     * bound, so keeping a counter within MAX_COUNT is up to the caller.
     */
    public void setFirmware_Detail_Count(int count) {
        Firmware_Detail_Count = count;
    }

    public void Increment_Firmware_Detail_Count() {
        Firmware_Detail_Count++;
    }

    public int getSTM_DFU_Count() {
        return STM_DFU_Count;
    }

    public void setSTM_DFU_Count(int count) {
        STM_DFU_Count = count;
    }

    public void Increment_STM_DFU_Count() {
        STM_DFU_Count++;
    }

    public int getReset_Battery_Level_Count() {
        return Reset_Battery_Level_Count;
    }

    public void setReset_Battery_Level_Count(int count) {
        Reset_Battery_Level_Count = count;
    }

    public void Increment_Reset_Battery_Level_Count() {
        Reset_Battery_Level_Count++;
    }

    public int getDeep_Sleep_Count() {
        return Deep_Sleep_Count;
    }

    public void setDeep_Sleep_Count(int count) {
        Deep_Sleep_Count = count;
    }

    public void Increment_Deep_Sleep_Count() {
        Deep_Sleep_Count++;
    }
}
