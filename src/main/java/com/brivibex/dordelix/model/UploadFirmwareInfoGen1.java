/*
 * Progress of a firmware upload as the processed page and a block progress count, built empty and
 * set field by field or filled at once.
 */
package com.brivibex.dordelix.model;

public class UploadFirmwareInfoGen1 implements UploadFirmwareInfo
{
    private int blockProgress;
    /** current processed page */
    private int processedPage;

    public UploadFirmwareInfoGen1()
    {
    }

    public int getBlockProgress()
    {
        return blockProgress;
    }

    public int getProcessedPage()
    {
        return processedPage;
    }
    public void setBlockProgress(int blockProgress)
    {
        this.blockProgress = blockProgress;
    }

    public void setProcessedPage(int processedPage)
    {
        this.processedPage = processedPage;
    }

    /**
     * Arguments come page first, then block progress, the reverse of the field order.
     */
    public UploadFirmwareInfoGen1(int processedPage, int blockProgress)
    {
        this.processedPage = processedPage;
        this.blockProgress = blockProgress;
    }
}
