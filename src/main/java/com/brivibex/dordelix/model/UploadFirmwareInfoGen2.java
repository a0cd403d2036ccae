/*
 * Progress of a firmware upload kept as a single percent value, set in the constructor and
 * changeable through setProgressPercent.
 */
package com.brivibex.dordelix.model;

public class UploadFirmwareInfoGen2 implements UploadFirmwareInfo
{
    private int progressPercent;

    public UploadFirmwareInfoGen2( int progressPercent )
    {
        super();
        this.progressPercent = progressPercent;
    }

    public int getProgressPercent() {
        return this.progressPercent;
    }

    public void setProgressPercent(int value) {
        this.progressPercent = value;
    }
}
