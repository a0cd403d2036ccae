/*
 * Builds the Smart Tag association screen for FGDeviceAssociation. The constructor gives the
 * title, the SmartTagInstallation scan type and a true flag, and bindScreen inflates the layout
 * and hands its views to the base class. setCommonViews takes the header, serial number, MAC,
 * status, firmware, message and progress views, while each addStep links one configuration step to
 * the icon and text of its row.
 */
package com.melretia.frigoglass;

import androidx.databinding.DataBindingUtil;

import com.melretia.main.R;
import com.melretia.main.databinding.ActivitySmartTagAssociationBinding;
import com.zendeto.androidlelibrary.ble.ScanType;

/**
 * Smart Tag association (Selected_Device 1), the live form of FrigoglassSmartTagAssociation: its
 * configuration always ends with advertising on. Started by FGAssociationBTSN.
 */
public class FGSmartTagAssociation extends FGDeviceAssociation {

    public FGSmartTagAssociation() {
        super("Smart Tag Association", ScanType.SmartTagInstallation, true);
    }

    @Override
    protected void bindScreen() {
        // Each binding field read below is generated from a view id in
        // activity_smart_tag_association, so renaming an id there breaks the matching line here.
        ActivitySmartTagAssociationBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_smart_tag_association);
        setCommonViews(binding.toolBarLayout, binding.edtCoolerSN, binding.edtBTSN, binding.txtCoolerSNLabel,
                binding.txtBTSNLabel, binding.txtMacAddressLabel, binding.txtMacAddress, binding.txtDeviceStatus,
                binding.imgBleStatus, binding.txtFirmware, binding.txtMessage, binding.progressBar);
        // The step list and order are the same as on the SmartTag AON screen. The two lists are
        // kept separately, so a change to one is not picked up by the other.
        addStep(Step.SET_REAL_TIME_CLOCK, binding.imgSetRTC, binding.txtSetRtc);
        addStep(Step.HEARTBEAT_INTERVAL, binding.imgUpdateHeartbeatInterval, binding.txtUpdateHeartbeatInterval);
        addStep(Step.ADVERTISEMENT_FREQUENCY, binding.imgUpdateAdvertisementFrequency, binding.txtUpdateAdvertisementFrequency);
        addStep(Step.GLOBAL_TX_POWER, binding.imgUpdateGlobalTXPower, binding.txtUpdateGlobalTXPower);
        addStep(Step.FRAME_TYPE, binding.imgBeaconFrame, binding.txtBeaconFrame);
        addStep(Step.IBEACON_UUID, binding.imgIBeaconUUID, binding.txtIBeaconUUID);
        addStep(Step.IBEACON_MAJOR_MINOR, binding.imgIBeaconMajorMinor, binding.txtIBeaconMajorMinor);
        addStep(Step.IBEACON_BROADCAST, binding.imgIBeaconBroadcast, binding.txtIBeaconBroadcast);
        addStep(Step.EDDYSTONE_UID, binding.imgEddystoneUID, binding.txtEddystoneUID);
        addStep(Step.EDDYSTONE_UID_BROADCAST, binding.imgEddystoneUIDBroadcast, binding.txtEddystoneUIDBroadcast);
        addStep(Step.EDDYSTONE_URL, binding.imgEddystoneURL, binding.txtEddystoneURL);
        addStep(Step.EDDYSTONE_URL_BROADCAST, binding.imgEddystoneURLBroadcast, binding.txtEddystoneURLBroadcast);
        addStep(Step.EDDYSTONE_TLM_BROADCAST, binding.imgEddystoneTLMBroadcast, binding.txtEddystoneTLMBroadcast);
        addStep(Step.SAVE_SCANNED_COOLER_SN, binding.imgSaveCoolerSN, binding.txtSaveCoolerSN);
        addStep(Step.SAVE_ASSOCIATE_STATUS_WITH_TIME, binding.imgSaveAssociationStatus, binding.txtSaveAssociationStatus);
        // Registered last, after both save rows, as a single step. This screen calls no
        // addAdvertisementSteps and binds no advertisement-off row.
        addStep(Step.ADVERTISEMENT_ON, binding.imgSetAdvertisementOn, binding.txtSetAdvertisementOn);
    }
}
