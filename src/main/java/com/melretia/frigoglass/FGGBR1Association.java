/*
 * Builds the GBR1 association screen on top of FGDeviceAssociation. The constructor passes a
 * title, the GBR1 scan type and a flag. bindScreen inflates the layout and hands its views to the
 * base class. Shared header and status views go to setCommonViews, each configuration row goes to
 * addStep with its icon and label, and the closing advertisement rows go to addAdvertisementSteps
 * with both their off and on layouts.
 */
package com.melretia.frigoglass;

import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.ActivityGbr1AssociationBinding;
import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * Sollatek GBR1 association (Selected_Device 3), the live form of FrigoglassGBR1Association; like
 * the JEA it also sets the battery mode timeout. Started by FGAssociationBTSN.
 */
public class FGGBR1Association extends FGDeviceAssociation {

    public FGGBR1Association() {
        // This screen passes GBR1Installation and false, while the Smart Tag and SmartTrack AON
        // association screens pass SmartTagInstallation and true.
        super("GBR1 Association", ScanType.GBR1Installation, false);
    }

    @Override
    protected void bindScreen() {
        // The binding is a local variable, so once this method returns the views stay reachable
        // only through the references handed to the base class below.
        ActivityGbr1AssociationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_gbr1_association);
        setCommonViews(binding.toolBarLayout, binding.edtCoolerSN, binding.edtBTSN, binding.txtCoolerSNLabel,
                binding.txtBTSNLabel, binding.txtMACAddressLabel, binding.txtMacaddress, binding.txtDeviceStatus,
                binding.imgBleStatus, binding.txtFirmware, binding.txtMessage, binding.progressBar);
        addStep(Step.SET_REAL_TIME_CLOCK, binding.imgSetRTC, binding.txtSetRTC);
        addStep(Step.HEARTBEAT_INTERVAL, binding.imgHeartbeatInterval, binding.txtHeartbeatInterval);
        addStep(Step.ADVERTISEMENT_FREQUENCY, binding.imgAdvertisementFrequency, binding.txtAdvertisementFrequency);
        addStep(Step.GLOBAL_TX_POWER, binding.imgGlobalTXPower, binding.txtGlobalTXPower);
        addStep(Step.FRAME_TYPE, binding.imgEnableBeaconFrame, binding.txtEnableBeaconFrame);
        addStep(Step.IBEACON_UUID, binding.imgIBeaconUUID, binding.txtIBeaconUUID);
        addStep(Step.IBEACON_MAJOR_MINOR, binding.imgIBeaconMajorMinor, binding.txtIBeaconMajorMinor);
        addStep(Step.IBEACON_BROADCAST, binding.imgIBeaconBroadcast, binding.txtIBeaconBroadcast);
        addStep(Step.EDDYSTONE_UID, binding.imgEddystoneUID, binding.txtEddystoneUID);
        addStep(Step.EDDYSTONE_UID_BROADCAST, binding.imgEddystoneUIDBroadcast, binding.txtEddystoneUIDBroadcast);
        addStep(Step.EDDYSTONE_URL, binding.imgEddystoneURL, binding.txtEddystoneURL);
        addStep(Step.EDDYSTONE_URL_BROADCAST, binding.imgEddystoneURLBroadcast, binding.txtEddystoneURLBroadcast);
        addStep(Step.EDDYSTONE_TLM_BROADCAST, binding.imgEddystoneTLMBroadcast, binding.txtEddystoneTLMBroadcast);
        // BATTERY_MODE_TIMEOUT is registered between the beacon broadcast rows and the two save
        // rows. The SmartTrack AON screen puts its task interval steps in this same slot.
        addStep(Step.BATTERY_MODE_TIMEOUT, binding.imgBatteryModeTimeout, binding.txtBatteryModeTimeout);
        addStep(Step.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN, binding.txtSaveCoolerSN);
        addStep(Step.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus, binding.txtSaveAssociationStatus);
        addAdvertisementSteps(binding.advertisementOffLayout, binding.imgAdvertisementOff, binding.txtAdvertisementOff,
                binding.advertisementOnLayout, binding.imgAdvertisementOn, binding.txtAdvertisementOn);
    }
}
