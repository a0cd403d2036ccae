/*
 * Plain holder for one QC record's cooler serial, BT serial and status text, with getters and
 * setters that store values unchecked.
 */
package com.melreTia.frigoglass.QC.model;

public class QcInfoModel {

    private String CoolerSN;
    private String BTSN;
    private String status;

    public String getCoolerSN() {
        return CoolerSN;
    }

    public void setCoolerSN(String coolerSN) {
        CoolerSN = coolerSN;
    }

    public String getBTSN() {
        return BTSN;
    }

    public void setBTSN(String BTSN) {
        this.BTSN = BTSN;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
