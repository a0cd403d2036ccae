/*
 * Payload for a decommissioning call: a customer asset id, a period timestamp, a UTC offset and a
 * controller. It is a mutable bean whose timestamp Jackson formats as text.
 */
package com.brivibex.dordelix.model.commissioning;

import com.brivibex.dordelix.model.cloud.NexoController;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class CloudCallDecommissioning {
    private String customerAssetId;
    private Date periodTimeUTC;
    private int utcOffSet;
    private NexoController nexoController;

    public String getCustomerAssetId() {
        return customerAssetId;
    }

    public NexoController getNexoController() {
        return nexoController;
    }

    /**
     * Jackson writes the date as text in GMT with millisecond precision and no zone marker, so the
     * output does not depend on the device time zone.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public Date getPeriodTimeUTC() {
        return periodTimeUTC;
    }

    public int getUtcOffSet() {
        return utcOffSet;
    }

    public void setCustomerAssetId(String customerId) {
        this.customerAssetId = customerId;
    }

    public void setNexoController(NexoController nexoController) {
        this.nexoController = nexoController;
    }

    /**
     * The setter carries the same pattern, so parsing accepts exactly what the getter produces.
     * Text that does not match the pattern fails to deserialize.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss.SSS", timezone = "GMT")
    public void setPeriodTimeUTC(Date unixTimestamp) {
        this.periodTimeUTC = unixTimestamp;
    }

    public void setUtcOffSet(int utcOffSet) {
        this.utcOffSet = utcOffSet;
    }

}
