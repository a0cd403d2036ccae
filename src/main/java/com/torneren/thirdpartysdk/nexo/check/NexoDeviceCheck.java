package com.torneren.thirdpartysdk.nexo.check;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import com.dordelix.sdk.model.device.DordelixDeviceInfo;
import com.torneren.thirdpartysdk.general.OtherDeviceControl;

public class NexoDeviceCheck {
    /**
     * Nexo controllers advertise "NEXO" + a 3-character commissioning signature + a 10-character
     * serial number (17 characters); names that start with "NEXO" but break that form belong to
     * controllers with a corrupted name, still Nexo devices.
     */
    private static final String NEXO_NAME_PREFIX = "NEXO";
    private static final int NEXO_NAME_LENGTH = 17;
    private static final int NEXO_NAME_PREAMBLE_LENGTH = "NEXO>00".length();
    /**
     * Serial numbers of EMS3000 controllers start with this prefix.
     */
    private static final String EMS3000_SERIAL_PREFIX = "BA";

    /**
     * The model is valid when Nexo support is on and the advertised name is a Nexo name; its type
     * is EMS3000 for an EMS3000 serial number, otherwise EMS100.
     */
    public static synchronized NexoDeviceModel isValid(Context context, ScanResult scanResult) {
        NexoDeviceModel detailsModel = new NexoDeviceModel();
        if (OtherDeviceControl.NEXO_ENABLE && scanResult != null && scanResult.getScanRecord() != null) {
            String name = scanResult.getScanRecord().getDeviceName();
            if (!TextUtils.isEmpty(name) && name.startsWith(NEXO_NAME_PREFIX)) {
                detailsModel.setValidDevice(true);
                boolean ems3000 = name.length() == NEXO_NAME_LENGTH
                        && name.substring(NEXO_NAME_PREAMBLE_LENGTH).matches("[A-Za-z0-9]+")
                        && name.startsWith(EMS3000_SERIAL_PREFIX, NEXO_NAME_PREAMBLE_LENGTH);
                detailsModel.setNexoType(ems3000 ? DordelixDeviceInfo.NexoType.EMS3000.name()
                        : DordelixDeviceInfo.NexoType.EMS100.name());
            }
        }
        return detailsModel;
    }
}
