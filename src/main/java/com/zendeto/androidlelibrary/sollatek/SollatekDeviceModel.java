/*
 * Holds up to fourteen family-specific readings, one field per family, all null until their setter
 * runs. Each setter replaces only its own slot, so nothing here clears the others or stops several
 * slots from being filled at once.
 */
package com.zendeto.androidlelibrary.sollatek;

/**
 * The decoded Sollatek controller readings of one advertisement: one model per controller family,
 * filled by SmartDevice for the family it recognised.
 */
public class SollatekDeviceModel {
    /**
     * SollatekFCAx3BB does not extend SollatekController, so this slot cannot be read through that
     * base type.
     */
    private SollatekFCAx3BB sollatekFCAx3BB;
    private SollatekFDE sollatekFDE;
    private SollatekFDEx3 sollatekFDEx3;
    private SollatekFFM2BB sollatekFFM2BB;
    private SollatekFFMB sollatekFFMB;
    private SollatekFFX sollatekFFX;
    /**
     * The V2 families are separate slots from their base families, each with its own class.
     */
    private SollatekFFXV2 sollatekFFXV2;
    private SollatekFFXY sollatekFFXY;
    private SollatekFFXYV2 sollatekFFXYV2;
    private SollatekGBR1 sollatekGBR1;
    private SollatekGBR3 sollatekGBR3;
    private SollatekGBR4 sollatekGBR4;
    private SollatekGMC4 sollatekGMC4;
    private SollatekJEA sollatekJEA;

    /**
     * Passing null clears the slot; there is no other way to empty it here.
     */
    public void setSollatekFCAx3BB(SollatekFCAx3BB sollatekFCAx3BB) {
        this.sollatekFCAx3BB = sollatekFCAx3BB;
    }

    public void setSollatekFDE(SollatekFDE sollatekFDE) {
        this.sollatekFDE = sollatekFDE;
    }

    public void setSollatekFDEx3(SollatekFDEx3 sollatekFDEx3) {
        this.sollatekFDEx3 = sollatekFDEx3;
    }

    public void setSollatekFFM2BB(SollatekFFM2BB sollatekFFM2BB) {
        this.sollatekFFM2BB = sollatekFFM2BB;
    }

    public void setSollatekFFMB(SollatekFFMB sollatekFFMB) {
        this.sollatekFFMB = sollatekFFMB;
    }

    public void setSollatekFFX(SollatekFFX sollatekFFX) {
        this.sollatekFFX = sollatekFFX;
    }

    public void setSollatekFFXV2(SollatekFFXV2 sollatekFFXV2) {
        this.sollatekFFXV2 = sollatekFFXV2;
    }

    public void setSollatekFFXY(SollatekFFXY sollatekFFXY) {
        this.sollatekFFXY = sollatekFFXY;
    }

    public void setSollatekFFXYV2(SollatekFFXYV2 sollatekFFXYV2) {
        this.sollatekFFXYV2 = sollatekFFXYV2;
    }

    public void setSollatekGBR1(SollatekGBR1 sollatekGBR1) {
        this.sollatekGBR1 = sollatekGBR1;
    }

    public void setSollatekGBR3(SollatekGBR3 sollatekGBR3) {
        this.sollatekGBR3 = sollatekGBR3;
    }

    public void setSollatekGBR4(SollatekGBR4 sollatekGBR4) {
        this.sollatekGBR4 = sollatekGBR4;
    }

    public void setSollatekGMC4(SollatekGMC4 sollatekGMC4) {
        this.sollatekGMC4 = sollatekGMC4;
    }

    public void setSollatekJEA(SollatekJEA sollatekJEA) {
        // Like the other setters, it overwrites a previous JEA reading without a check.
        this.sollatekJEA = sollatekJEA;
    }
}
