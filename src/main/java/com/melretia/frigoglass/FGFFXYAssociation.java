/*
 * Supplies the FFXY association screen to the shared FGDeviceAssociation flow. The constructor
 * sets the title and scan settings, and bindScreen inflates the layout, registers the common
 * header views, pairs each Step with its status image and label, then adds the advertisement off
 * and on rows.
 */
package com.melretia.frigoglass;

import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.ActivityFfxyAssociationBinding;
import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * Sollatek FFXY association (Selected_Device 8): the FFM-B configuration plus its main and battery
 * task intervals. Started by FGAssociationBTSN.
 */
public class FGFFXYAssociation extends FGDeviceAssociation {

    public FGFFXYAssociation() {
        // Identical scan type and flag to the FFM2BB and FFX screens; only the title string
        // differs.
        super("FFXY Association", ScanType.FFMBInstallation, false);
    }

    @Override
    protected void bindScreen() {
        // The generated binding's fields follow the ids in activity_ffxy_association, so a renamed
        // view id there fails the build here rather than at run time.
        ActivityFfxyAssociationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_ffxy_association);
        setCommonViews(binding.toolBarLayout, binding.edtCoolerSN, binding.edtBTSN, binding.txtCoolerSNLabel,
                binding.txtBTSNLabel, binding.txtMACAddressLabel, binding.txtMacAddress, binding.txtDeviceStatus,
                binding.imgBleStatus, binding.txtFirmware, binding.txtMessage, binding.progressBar);
        addStep(Step.SET_REAL_TIME_CLOCK, binding.imgSetRTC, binding.txtSetRTC);
        addStep(Step.HEARTBEAT_INTERVAL, binding.imgUpdateHeartbeatInterval, binding.txtUpdateHeartbeatInterval);
        addStep(Step.ADVERTISEMENT_FREQUENCY, binding.imgUpdateAdvertisementFrequency, binding.txtUpdateAdvertisementFrequency);
        addStep(Step.GLOBAL_TX_POWER, binding.imgUpdateGlobalTXPower, binding.txtUpdateGlobalTXPower);
        addStep(Step.FRAME_TYPE, binding.imgEnableIBeaconEddystoneFrame, binding.txtEnableIBeaconEddystoneFrame);
        addStep(Step.IBEACON_UUID, binding.imgConfigureIBeaconUUID, binding.txtConfigureIBeaconUUID);
        // This layout names the major/minor views imgConfigureIBeaconMajorMinor and
        // txtConfigureIBeaconMajorMinor, where the FFM2BB layout drops the IBeacon part.
        addStep(Step.IBEACON_MAJOR_MINOR, binding.imgConfigureIBeaconMajorMinor, binding.txtConfigureIBeaconMajorMinor);
        addStep(Step.IBEACON_BROADCAST, binding.imgConfigureIBeaconBroadcast, binding.txtConfigureIBeaconBroadcast);
        addStep(Step.EDDYSTONE_UID, binding.imgConfigureEddystoneUID, binding.txtConfigureEddystoneUID);
        addStep(Step.EDDYSTONE_UID_BROADCAST, binding.imgConfigureEddystoneUIDBroadcast, binding.txtConfigureEddystoneUIDBroadcast);
        addStep(Step.EDDYSTONE_URL, binding.imgConfigureEddystoneURL, binding.txtConfigureEddystoneURL);
        addStep(Step.EDDYSTONE_URL_BROADCAST, binding.imgConfigureEddystoneURLBroadcast, binding.txtConfigureEddystoneURLBroadcast);
        addStep(Step.EDDYSTONE_TLM_BROADCAST, binding.imgConfigureEddystoneTLMBroadcast, binding.txtConfigureEddystoneTLMBroadcast);
        // The two task interval steps follow the Eddystone steps and come before the two save
        // steps, matching the order in the sibling screens.
        addStep(Step.MAIN_TASK_INTERVAL, binding.imgConfigureMainTaskInterval, binding.txtConfigureMainTaskInterval);
        addStep(Step.BATTERY_TASK_INTERVAL, binding.imgConfigureBatteryTaskInterval, binding.txtConfigureBatteryTaskInterval);
        addStep(Step.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN, binding.txtSaveCoolerSN);
        addStep(Step.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus, binding.txtSaveAssociationStatus);
        // The advertisement rows pass their enclosing layouts too, under the ids
        // setAdvertisementOFFLayout and setAdvertisementONLayout in this layout.
        addAdvertisementSteps(binding.setAdvertisementOFFLayout, binding.imgSetAdvertisementOFF, binding.txtSetAdvertisementOFF,
                binding.setAdvertisementONLayout, binding.imgSetAdvertisementON, binding.txtSetAdvertisementON);
    }
}
