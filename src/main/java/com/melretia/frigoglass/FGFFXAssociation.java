/*
 * Supplies the FFX association screen to the shared FGDeviceAssociation flow. The constructor sets
 * the title and scan settings, and bindScreen inflates the layout, registers the common header
 * views, pairs each Step with its image and label, then adds the advertisement off and on rows.
 */
package com.melretia.frigoglass;

import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.ActivityFfxAssociationBinding;
import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * Sollatek FFX association (Selected_Device 4): the FFM-B configuration plus its main and battery
 * task intervals. Started by FGAssociationBTSN.
 */
public class FGFFXAssociation extends FGDeviceAssociation {

    public FGFFXAssociation() {
        // The scan type and flag match the other two screens, so the title and layout are what
        // make this one distinct.
        super("FFX Association", ScanType.FFMBInstallation, false);
    }

    @Override
    protected void bindScreen() {
        // The binding's field names follow the ids in activity_ffx_association, which differ from
        // the other two layouts, so these references cannot be copied across unchanged.
        ActivityFfxAssociationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_ffx_association);
        // This layout spells the label id txtMacAddressLabel, where the FFM2BB and FFXY layouts
        // use txtMACAddressLabel.
        setCommonViews(binding.toolBarLayout, binding.edtCoolerSN, binding.edtBTSN, binding.txtCoolerSNLabel,
                binding.txtBTSNLabel, binding.txtMacAddressLabel, binding.txtMacAddress, binding.txtDeviceStatus,
                binding.imgBleStatus, binding.txtFirmware, binding.txtMessage, binding.progressBar);
        // The same seventeen steps as the sibling screens, registered in the same sequence, each
        // bound to the image and text view that report its progress.
        addStep(Step.SET_REAL_TIME_CLOCK, binding.imgSetRTC, binding.txtSetRTC);
        addStep(Step.HEARTBEAT_INTERVAL, binding.imgHeartbeatInterval, binding.txtHeartbeatInterval);
        addStep(Step.ADVERTISEMENT_FREQUENCY, binding.imgAdvtFrequency, binding.txtAdvtFrequency);
        addStep(Step.GLOBAL_TX_POWER, binding.imgGlobalTXPower, binding.txtGlobalTXPower);
        addStep(Step.FRAME_TYPE, binding.imgBeaconFrames, binding.txtBeaconFrames);
        addStep(Step.IBEACON_UUID, binding.imgIBeaconUUID, binding.txtIBeaconUUID);
        addStep(Step.IBEACON_MAJOR_MINOR, binding.imgIBeaconMajorMinor, binding.txtIBeaconMajorMinor);
        addStep(Step.IBEACON_BROADCAST, binding.imgIBeaconBroadcast, binding.txtIBeaconBroadcast);
        addStep(Step.EDDYSTONE_UID, binding.imgEddystoneUID, binding.txtEddystoneUID);
        addStep(Step.EDDYSTONE_UID_BROADCAST, binding.imgEddystoneUIDBroadcast, binding.txtEddystoneUIDBroadcast);
        addStep(Step.EDDYSTONE_URL, binding.imgEddystoneURL, binding.txtEddystoneURL);
        addStep(Step.EDDYSTONE_URL_BROADCAST, binding.imgEddystoneURLBroadcast, binding.txtEddystoneURLBroadcast);
        addStep(Step.EDDYSTONE_TLM_BROADCAST, binding.imgEddystoneTLMBroadcast, binding.txtEddystoneTLMBroadcast);
        addStep(Step.MAIN_TASK_INTERVAL, binding.imgMainTaskInterval, binding.txtMainTaskInterval);
        addStep(Step.BATTERY_TASK_INTERVAL, binding.imgBatteryTaskInterval, binding.txtBatteryTaskInterval);
        addStep(Step.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN, binding.txtSaveCoolerSN);
        addStep(Step.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus, binding.txtSaveAssociationStatus);
        // The advertisement rows pass their enclosing layouts as well as an image and label, here
        // under the ids advertisementOffLayout and advertisementOnLayout.
        addAdvertisementSteps(binding.advertisementOffLayout, binding.imgAdvertisementOFF, binding.txtAdvertisementOFF,
                binding.advertisementOnLayout, binding.imgAdvertisementON, binding.txtAdvertisementON);
    }
}
