package com.torneren.thirdpartysdk.nexo.check;

import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.text.TextUtils;

import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParserProvider;
import com.dordelix.sdk.model.device.DordelixDeviceInfo;
import com.torneren.thirdpartysdk.general.OtherDeviceControl;

public class NexoDeviceCheck {
    /**
     * The model is valid when Nexo support is on and the Nexo engine's parser reads the advertised
     * name (corrupted "NEXO" names included); its type is EMS3000 for an EMS3000 controller,
     * otherwise EMS100.
     */
    public static synchronized NexoDeviceModel isValid(Context context, ScanResult scanResult) {
        NexoDeviceModel detailsModel = new NexoDeviceModel();
        if (OtherDeviceControl.NEXO_ENABLE && scanResult != null && scanResult.getScanRecord() != null) {
            String name = scanResult.getScanRecord().getDeviceName();
            NexoIdentifier identifier = TextUtils.isEmpty(name) ? null : NexoBleDeviceParserProvider.getInstance().parseBluetoothName(name);
            if (identifier != null) {
                detailsModel.setValidDevice(true);
                boolean ems3000 = identifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000;
                detailsModel.setNexoType(ems3000 ? DordelixDeviceInfo.NexoType.EMS3000.name()
                        : DordelixDeviceInfo.NexoType.EMS100.name());
            }
        }
        return detailsModel;
    }
}
