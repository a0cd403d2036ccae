package com.dravalix.scs.scscommunicationsdk;

// A class representing an SCS event block
public class SCSEventBlock
{
    // SCS reported starting address of the event block
    private int startAddress;

    // SCS reported raw timestamp value
    private long rawTimestamp;

    // SCS reported status code
    private int status;

    // SCS reported version of the SCS logging format
    private int protocolVersion;

    // SCS reported value of CRC calculated over fridge's event data
    private int dataCrc;

    // A flag set to true if a CRC error was detected in the event block data
    private boolean crcError = false;

    // Header clock error flag; never set, so it always stays false
    private boolean headerClockError = false;

    // An array of raw event structures
    private byte[] eventData;

    // A flag set to reflect whether this event block is a first block read from the fridge
    // during this event collection or not
    private boolean firstBlockToRead;

    // A flag set to true if fridge's event or status log has been changed during the
    // execution of the event read request
    private boolean dataChangedDuringRead;

    // A flag set to true if no more data is available to be collected from fridge's event or
    // status logs
    private boolean downloadComplete;

    /**
     * Package-private, so only code in this package creates blocks. Until setters run, numbers are
     * 0, flags are false and eventData is null.
     */
    SCSEventBlock()
    {
    }

    /**
     * Returns a value of fridge's event data block's starting address
     *
     * @return Starting address of event data block.
     */
    public int getStartAddress()
    {
        return startAddress;
    }

    /**
     * Returns a value of fridge's raw timestamp.
     *
     * @return The raw timestamp value reported by the SCS fridge.
     */
    public long getRawTimestamp()
    {
        return rawTimestamp;
    }

    /**
     * Returns a value of fridge's status
     *
     * @return Status code reported by the fridge.
     */
    public int getStatus()
    {
        return status;
    }

    /**
     * Returns a value of protocol ID code
     *
     * @return Format ID code of the SCS log data.
     */
    public int getProtocolVersion()
    {
        return protocolVersion;
    }

    /**
     * Returns a CRC value of fridge's event data block
     *
     * @return CRC value reported via CRC data field of event block data.
     */
    public int getDataCrc()
    {
        return dataCrc;
    }

    /**
     * Returns a value of event data block crc error flag
     *
     * @return A value of 'true' is returned if a CRC error was detected in event block data that
     * was read from the fridge's event log.
     */
    public boolean isCrcError()
    {
        return crcError;
    }

    /**
     * Returns a value of header clock error flag
     *
     * @return Always 'false'; this flag is never set.
     */
    public boolean isHeaderClockError()
    {
        return headerClockError;
    }

    /**
     * Returns an array of bytes of the event data block read from the fridge's event logs.
     *
     * @return Raw data block read from fridge's event log.
     */
    public byte[] getEventData()
    {
        // Returns the stored array, not a copy, so changes made by a caller alter this block's
        // data.
        return eventData;
    }

    /**
     * Returns a value of first block flag
     *
     * @return A value of 'true' is returned if this is the first event block read from the fridge
     * during event read or a value of 'false' when this event block is not the first block read.
     */
    public boolean isFirstBlockToRead()
    {
        return firstBlockToRead;
    }

    /**
     * Returns a value of data change flag
     *
     * @return A value of 'true' is returned if fridge's event data log was changed during the
     * read, and a value of 'false' otherwise.
     */
    public boolean isDataChangedDuringRead()
    {
        return dataChangedDuringRead;
    }

    /**
     * Returns a value of download complete flag
     *
     * @return A value of 'true' is returned if no more data is available to be collected, and a
     * value of 'false' otherwise.
     */
    public boolean isDownloadComplete()
    {
        return downloadComplete;
    }

    /**
     * Setters are package-private and final, so only this package fills in a block and subclasses
     * cannot override them.
     */
    final void setStartAddress(int startAddress)
    {
        this.startAddress = startAddress;
    }

    final void setRawTimestamp(long rawTimestamp)
    {
        this.rawTimestamp = rawTimestamp;
    }

    final void setStatus(int status)
    {
        this.status = status;
    }

    final void setProtocolVersion(int protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    final void setDataCrc(int dataCrc)
    {
        this.dataCrc = dataCrc;
    }

    final void setCrcError(boolean crcError)
    {
        this.crcError = crcError;
    }

    final void setEventData(byte[] eventData)
    {
        // Stores the given array itself without copying it, so later changes by the caller show
        // through. Null is accepted.
        this.eventData = eventData;
    }

    final void setFirstBlockToRead(boolean firstBlockToRead)
    {
        this.firstBlockToRead = firstBlockToRead;
    }

    final void setDataChangedDuringRead(boolean dataChangedDuringRead)
    {
        this.dataChangedDuringRead = dataChangedDuringRead;
    }

    final void setDownloadComplete(boolean downloadComplete)
    {
        this.downloadComplete = downloadComplete;
    }

    /**
     * Equality uses startAddress only. Blocks at the same address are equal even if their
     * timestamp, status, CRC or data differ, so a set keeps one block per address.
     */
    @Override public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SCSEventBlock that = (SCSEventBlock) o;

        return startAddress == that.startAddress;

    }

    @Override public int hashCode()
    {
        // The hash is the address itself, which keeps it consistent with equals.
        return startAddress;
    }

    @Override public String toString()
    {
        // eventData is left out, so the string's length does not depend on the block size.
        return "SCSEventBlock{" + "startAddress=" + startAddress + ", rawTimestamp=" + rawTimestamp
                + ", status=" + status + ", protocolVersion=" + protocolVersion + ", dataCrc="
                + dataCrc + ", crcError=" + crcError + ", headerClockError=" + headerClockError
                + ", isFirstBlockToRead=" + firstBlockToRead + ", dataChangedDuringRead="
                + dataChangedDuringRead + ", downloadComplete=" + downloadComplete + '}';
    }
}
