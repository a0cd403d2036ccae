/*
 * Builds the SmartTrack AON association screen for FGDeviceAssociation. The constructor supplies
 * the title, the SmartTagInstallation scan type and a true flag, and bindScreen inflates the
 * layout and hands its views to the base class. Rows are registered with addStep in call order.
 * The screen ends with addAdvertisementSteps, which receives both the advertisement-off and
 * advertisement-on layouts with their icons and labels.
 */
package com.melretia.frigoglass;

import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.ActivityTrackAonAssociationBinding;
import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * SmartTrack AON association (Selected_Device 6): the Smart Tag configuration plus the tracker's
 * main and battery task intervals. Its clock and heartbeat rows have no label of their own.
 * Started by FGAssociationBTSN.
 */
public class FGSmartTrackAONAssociation extends FGDeviceAssociation {

    public FGSmartTrackAONAssociation() {
        super("SmartTrack AON Association", ScanType.SmartTagInstallation, true);
    }

    @Override
    protected void bindScreen() {
        ActivityTrackAonAssociationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_track_aon_association);
        // The serial field passed here is edtDeviceSerialNumber, in the slot the other screens
        // fill with edtBTSN.
        setCommonViews(binding.toolBarLayout, binding.edtCoolerSN, binding.edtDeviceSerialNumber, binding.txtCoolerSNLabel,
                binding.txtBTSNLabel, binding.txtMacAddressLabel, binding.txtMacaddress, binding.txtDeviceStatus,
                binding.imgBleStatus, binding.txtFirmware, binding.txtMessage, binding.progressBar);
        // null goes in place of a label for this row and the next one, so whatever addStep does
        // with the text view has to handle null.
        addStep(Step.SET_REAL_TIME_CLOCK, binding.imgSetRTC, null);
        addStep(Step.HEARTBEAT_INTERVAL, binding.imgUpdateHeartbeatInteral, null);
        addStep(Step.ADVERTISEMENT_FREQUENCY, binding.imgAdvertisementFrequency, binding.txtAdvertisementFrequency);
        addStep(Step.GLOBAL_TX_POWER, binding.imgGlobalTXPower, binding.txtGlobalTXPower);
        addStep(Step.FRAME_TYPE, binding.imgBeaconframe, binding.txtBeaconframe);
        addStep(Step.IBEACON_UUID, binding.imgIBeaconUUID, binding.txtIBeaconUUID);
        addStep(Step.IBEACON_MAJOR_MINOR, binding.imgIBeaconMajorMinor, binding.txtIBeaconMajorMinor);
        addStep(Step.IBEACON_BROADCAST, binding.imgIBeaconBroadcast, binding.txtIBeaconBroadcast);
        addStep(Step.EDDYSTONE_UID, binding.imgEddystoneUID, binding.txtEddystoneUID);
        addStep(Step.EDDYSTONE_UID_BROADCAST, binding.imgEddystoneUIDBroadcast, binding.txtEddystoneUIDBroadcast);
        addStep(Step.EDDYSTONE_URL, binding.imgEddystoneURL, binding.txtEddystoneURL);
        addStep(Step.EDDYSTONE_URL_BROADCAST, binding.imgEddystoneURLBroadcast, binding.txtEddystoneURLBroadcast);
        addStep(Step.EDDYSTONE_TLM_BROADCAST, binding.imgEddystoneTLMBroadcast, binding.txtEddystoneTLMBroadcast);
        // The two task interval steps appear on none of the GBR1 or Smart Tag screens. They sit
        // where GBR1 places BATTERY_MODE_TIMEOUT, just before the save rows.
        addStep(Step.MAIN_TASK_INTERVAL, binding.imgMainTaskInterval, binding.txtMainTaskInterval);
        addStep(Step.BATTERY_TASK_INTERVAL, binding.imgBatteryTaskInterval, binding.txtBatteryTaskInterval);
        addStep(Step.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN, binding.txtSaveCoolerSN);
        addStep(Step.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus, binding.txtSaveAssociationStatus);
        addAdvertisementSteps(binding.advertisementOffLayout, binding.imgAdvertisementOff, binding.txtAdvertisementOff,
                binding.advertisementOnLayout, binding.imgAdvertisementOn, binding.txtAdvertisementOn);
    }
}
