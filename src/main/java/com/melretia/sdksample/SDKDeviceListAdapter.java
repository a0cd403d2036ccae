/*
 * Shows scanned SmartDevice objects in a list view, one row per device. updateArrayListData
 * replaces the whole backing list. getView inflates a row, or reuses a recycled one, and caches
 * its child views in a ViewHolder stored in the row's tag. For each row, getView first hides every
 * optional section through HideView and then switches on only the sections that fit the device:
 * iBeacon data, EddyStone and cooler id fields, a battery icon, door and event flags, GPRS status,
 * or shelf counts, chosen by device type and BLE type. Name, address, RSSI and last-update time
 * are filled in for every row.
 */
package com.melreTia.sdksample;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.DateUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The items are SmartDevice objects, and each row's layout is inflated inside getView rather than
 * by ArrayAdapter.
 */
public class SDKDeviceListAdapter extends ArrayAdapter<SmartDevice> {
    private static final String TAG = SDKDeviceListAdapter.class.getName();
    /**
     * Shared formatter for the iBeacon accuracy that keeps at most two fraction digits and drops
     * trailing zeros; for example 3.14159 becomes "3.14" and 2.0 becomes "2".
     */
    public static final DecimalFormat DOUBLE_TWO_DIGIT_ACCURACY = new DecimalFormat("#.##");

    public SDKDeviceListAdapter(Activity activity, List<SmartDevice> listSmartDevice) {
        // Resource id 0 is passed because getView inflates its own row layout and never relies on
        // ArrayAdapter's default text-view binding; ArrayAdapter keeps the given list as its
        // backing store.
        super(activity, 0, listSmartDevice);
    }

    /**
     * Replaces the whole content with the given list. A null or empty list leaves the adapter
     * empty. Notifications are off during clear so that clear alone does not announce a change.
     * They are switched back on before addAll, so addAll announces the new items in one change;
     * when nothing is added, the emptied list is announced instead.
     */
    public void updateArrayListData(List<SmartDevice> arrayListSmartDevice) {
        try {
            setNotifyOnChange(false);
            clear();
            setNotifyOnChange(true);
            if (arrayListSmartDevice != null && arrayListSmartDevice.size() > 0) {
                addAll(arrayListSmartDevice);
            } else {
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Exceptions from clearing or adding are only printed and not rethrown, so a caller
            // gets no signal that an update did not complete.
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id belongs to a slot rather than to a device and
        // changes whenever items move or the list is replaced.
        return i;
    }

    /**
     * Cached child views of one inflated row, so a recycled row skips repeated findViewById calls;
     * getView stores it with setTag and reads it back with getTag.
     */
    static class ViewHolder {

        TextView batteryLevelText,
                deviceName,
                deviceAddress,
                deviceRssi,
                deviceLastUpdated;
        View ibeaconSection;

        TextView ibeaconMajor, ibeaconMinor, ibeaconUUID, ibeaconDistance, ibeaconTxPower;
        TextView battery_level_value,battery_voltage_text,battery_voltage_value,battery_count_text,battery_count_value,doorStatus,doorTimeout,standByControlStatus,healthEventAvailable,takePictureEnable,pictureAvailable, label_no_of_bottle, noOfBottle, label_distance_in_mm, distanceInMM,motionEventAvailable;
        TextView gprsStatusText,gprsStatusValue,gprsActivityText,gprsActivityValue;
        LinearLayout battery_level_container;
        GridLayout gridLayoutEddyStone;
        TextView eddyStoneNameSpace_value, eddyStoneInstance_value;
        GridLayout gridLayoutCoolerId;
        TextView coolerId_value;
        ImageView battery_Image;
    }

    /**
     * Sets every optional section to GONE so that a recycled row never keeps a section that was
     * visible for the device it showed before. getView calls this before its type checks, and
     * those checks only switch sections on, so the call must come first. Only visibility is reset;
     * texts and the battery image keep their old content until a branch writes them again.
     */
    private void HideView(ViewHolder holdView ){
        holdView.battery_level_value.setVisibility(View.GONE);
        holdView.battery_count_text.setVisibility(View.GONE);
        holdView.battery_count_value.setVisibility(View.GONE);
        holdView.battery_voltage_text.setVisibility(View.GONE);
        holdView.battery_voltage_value.setVisibility(View.GONE);
        holdView.battery_level_container.setVisibility(View.GONE);
        holdView.batteryLevelText.setVisibility(View.GONE);

        holdView.gprsStatusText.setVisibility(View.GONE);
        holdView.gprsStatusValue.setVisibility(View.GONE);
        holdView.gprsActivityText.setVisibility(View.GONE);
        holdView.gprsActivityValue.setVisibility(View.GONE);


        holdView.ibeaconSection.setVisibility(View.GONE);
        holdView.doorStatus.setVisibility(View.GONE);
        holdView.doorTimeout.setVisibility(View.GONE);
        holdView.standByControlStatus.setVisibility(View.GONE);
        holdView.healthEventAvailable.setVisibility(View.GONE);
        holdView.motionEventAvailable.setVisibility(View.GONE);
        holdView.takePictureEnable.setVisibility(View.GONE);
        holdView.label_no_of_bottle.setVisibility(View.GONE);
        holdView.noOfBottle.setVisibility(View.GONE);
        holdView.label_distance_in_mm.setVisibility(View.GONE);
        holdView.distanceInMM.setVisibility(View.GONE);
        holdView.pictureAvailable.setVisibility(View.GONE);

        holdView.gridLayoutEddyStone.setVisibility(View.GONE);
        holdView.gridLayoutCoolerId.setVisibility(View.GONE);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = LayoutInflater.from(getContext())
                    .inflate(R.layout.sdk_listitem_device, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.deviceAddress = (TextView) view.findViewById(R.id.device_address);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.deviceRssi = (TextView) view.findViewById(R.id.device_rssi);
            viewHolder.deviceLastUpdated = (TextView) view.findViewById(R.id.device_last_update);
            viewHolder.ibeaconMajor = (TextView) view.findViewById(R.id.ibeacon_major);
            viewHolder.ibeaconMinor = (TextView) view.findViewById(R.id.ibeacon_minor);
            viewHolder.ibeaconDistance = (TextView) view.findViewById(R.id.ibeacon_distance);
            viewHolder.ibeaconUUID = (TextView) view.findViewById(R.id.ibeacon_uuid);
            viewHolder.ibeaconTxPower = (TextView) view.findViewById(R.id.ibeacon_tx_power);


            viewHolder.ibeaconSection = view.findViewById(R.id.ibeacon_section);
            viewHolder.doorStatus = (TextView) view.findViewById(R.id.doorStatus);
            viewHolder.doorTimeout = (TextView) view.findViewById(R.id.doorTimeout);
            viewHolder.standByControlStatus = (TextView) view.findViewById(R.id.listitem_txt_standByControlStatus);
            viewHolder.healthEventAvailable = (TextView) view.findViewById(R.id.listitem_txt_healthAvail);
            viewHolder.motionEventAvailable = (TextView) view.findViewById(R.id.motionEventAvailable);
            viewHolder.takePictureEnable = (TextView) view.findViewById(R.id.listitem_txt_takePicEnable);
            viewHolder.pictureAvailable = (TextView) view.findViewById(R.id.listitem_txt_pictureAvail);
            viewHolder.label_no_of_bottle = (TextView) view.findViewById(R.id.lbl_no_of_bottle);
            viewHolder.noOfBottle = (TextView) view.findViewById(R.id.no_of_bottle);
            viewHolder.label_distance_in_mm = (TextView) view.findViewById(R.id.lbl_distance_in_mm);
            viewHolder.distanceInMM = (TextView) view.findViewById(R.id.distance_in_mm);

            // battery level image
            viewHolder.battery_level_container = (LinearLayout) view.findViewById(R.id.battery_level_container);
            viewHolder.battery_Image = (ImageView) view.findViewById(R.id.battery_level_img);
            viewHolder.battery_level_value = (TextView) view.findViewById(R.id.battery_level_value);
            viewHolder.batteryLevelText = (TextView) view.findViewById(R.id.battery_level_text);
            viewHolder.battery_count_text = (TextView) view.findViewById(R.id.battery_count_text);
            viewHolder.battery_count_value = (TextView) view.findViewById(R.id.battery_count_value);
            viewHolder.battery_voltage_text = (TextView) view.findViewById(R.id.battery_voltage_text);
            viewHolder.battery_voltage_value = (TextView) view.findViewById(R.id.battery_voltage_value);

            // GPRS status
            viewHolder.gprsStatusText = (TextView) view.findViewById(R.id.gprs_status_text);
            viewHolder.gprsStatusValue = (TextView) view.findViewById(R.id.gprs_status);
            viewHolder.gprsActivityText = (TextView) view.findViewById(R.id.gprs_activity_text);
            viewHolder.gprsActivityValue = (TextView) view.findViewById(R.id.gprs_activity);

            // EddyStone
            viewHolder.gridLayoutEddyStone = view.findViewById(R.id.gridLayoutEddyStone);
            viewHolder.eddyStoneNameSpace_value = view.findViewById(R.id.eddyStoneNameSpace_value);
            viewHolder.eddyStoneInstance_value = view.findViewById(R.id.eddyStoneInstance_value);

            // CoolerId
            viewHolder.gridLayoutCoolerId = view.findViewById(R.id.gridLayoutCoolerId);
            viewHolder.coolerId_value = view.findViewById(R.id.coolerId_value);

            // The holder travels with the row; the reuse branch below casts the tag back, so any
            // view passed in must have been inflated by this adapter.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Clear old name before its set.
        viewHolder.deviceName.setText("");

        // The item at position i is dereferenced at once, so the backing list must not hold null
        // entries.
        SmartDevice device = getItem(i);
        final String deviceName = device.getName();
        final double rssi = device.getRssi();

        // Show name of device if it has one.
        if (!TextUtils.isEmpty(deviceName)) {
            viewHolder.deviceName.setText(deviceName);
        } else {
            viewHolder.deviceName.setText(R.string.unknown_device);
        }


        HideView(viewHolder);//把之前能够显示的view 都给隐藏起来

        // getItem already returns SmartDevice, so this test holds for any non-null item and the
        // cast yields the same object.
        if (device instanceof SmartDevice) {
            SmartDevice smartCoolerDevice = (SmartDevice) device;
            if (smartCoolerDevice.isIBeacon()) {
                // The distance cell joins the distance descriptor and the formatted accuracy with
                // a space; an accuracy of 1.234 shows as the descriptor followed by "1.23".
                String accuracy = DOUBLE_TWO_DIGIT_ACCURACY.format(smartCoolerDevice.getAccuracy());
                viewHolder.ibeaconSection.setVisibility(View.VISIBLE);
                viewHolder.ibeaconMajor.setText(String.valueOf(smartCoolerDevice.getMajor()));
                viewHolder.ibeaconMinor.setText(String.valueOf(smartCoolerDevice.getMinor()));
                viewHolder.ibeaconTxPower.setText(String.valueOf(smartCoolerDevice.getCalibratedTxPower()));
                viewHolder.ibeaconUUID.setText(smartCoolerDevice.getIbeaconUUID());
                viewHolder.ibeaconDistance.setText(smartCoolerDevice.getDistanceDescriptor().toString() + " " + accuracy);
            }
            // eddyStone
            if (device.getSmartDeviceModel() != null) {
                // eddyStone namespace and eddyStone instance
                if (!TextUtils.isEmpty(device.getSmartDeviceModel().getEddyStoneNameSpace())) {//表示是否有namespace字段，有则把所在的view显示出来
                    // The EddyStone grid becomes visible if either the namespace or the instance
                    // is non-empty; both checks may set it, which has no further effect.
                    viewHolder.gridLayoutEddyStone.setVisibility(View.VISIBLE);
                    viewHolder.eddyStoneNameSpace_value.setText(device.getSmartDeviceModel().getEddyStoneNameSpace());
                }
                if (!TextUtils.isEmpty(device.getSmartDeviceModel().getEddyStoneInstance())) {
                    viewHolder.gridLayoutEddyStone.setVisibility(View.VISIBLE);
                    viewHolder.eddyStoneInstance_value.setText(device.getSmartDeviceModel().getEddyStoneInstance());
                }
            }
            // CoolerId
            if (!TextUtils.isEmpty(device.getCoolerId())) {//表示是否有coolerID字段，有则把所在的view显示出来
                // The cooler id grid is shown only for a non-empty id; null and "" both keep it
                // hidden.
                viewHolder.gridLayoutCoolerId.setVisibility(View.VISIBLE);
                viewHolder.coolerId_value.setText(device.getCoolerId());
            }
            // Device types split three ways. The beacon types get battery handling only. Every
            // other type except SecondGenerationSmartTag and SecondGenerationSmartVision is
            // handled by BLE type. Those two types fall through to the final else.
            if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SmartBeacon ||
                    smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon ||
                    smartCoolerDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
                // Only second generation beacons show the battery level
                if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon ) {
                    viewHolder.battery_level_container.setVisibility(View.VISIBLE);
                    viewHolder.batteryLevelText.setVisibility(View.VISIBLE);

                    // battery level
                    int batteryLevelValue=smartCoolerDevice.getBatteryLevel();
                    // Battery level bands: 80 shows full, 75 and 60 show medium, 50 and 26 show
                    // low, 25 and 0 show poor. A negative level hides the container and its label
                    // again. A level above 100 still counts as full.
                    if(batteryLevelValue > 75) {
                        viewHolder.battery_Image.setImageResource(R.drawable.full_battery);
                    }else if( batteryLevelValue <= 75 && batteryLevelValue > 50){
                        viewHolder.battery_Image.setImageResource(R.drawable.battery_medium);
                    }else if( batteryLevelValue <= 50 && batteryLevelValue > 25){
                        viewHolder.battery_Image.setImageResource(R.drawable.battery_low);
                    }else if( batteryLevelValue <= 25 && batteryLevelValue >= 0){
                        viewHolder.battery_Image.setImageResource(R.drawable.battery_poor);
                    }else {
                        viewHolder.battery_level_container.setVisibility(View.GONE);
                        viewHolder.batteryLevelText.setVisibility(View.GONE);
                    }
                }
                else{
                    // SmartBeacon and ThirdPartyBeacon reach this branch, so no battery view is
                    // shown for them.
                    viewHolder.battery_level_container.setVisibility(View.GONE);
                    viewHolder.batteryLevelText.setVisibility(View.GONE);
                }
            } else if (smartCoolerDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartTag &&
                    smartCoolerDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartVision) {
                // Only SMART_DEVICE shows the flag fields, and WELLINGTON_DEVICE blanks their
                // texts. Any other BLE type leaves every section hidden, as HideView set it.
                if (smartCoolerDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE) {
                    // Door
                    viewHolder.doorStatus.setVisibility(View.VISIBLE);
                    viewHolder.doorStatus.setText(smartCoolerDevice.isDoorOpen() ? "Door: Open" : "Door: Close");
                    if(smartCoolerDevice.getDeviceType() == SmartDeviceType.SmartHub ||
                            smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub) {
                        // For both hub types the door view stays visible but empty, which
                        // overrides the open or closed text set just above.
                        viewHolder.doorStatus.setText("");
                    }

                    viewHolder.doorTimeout.setVisibility(View.VISIBLE);
                    // Each flag view is made visible and shows a fixed word when its flag is true,
                    // and empty text when it is false.
                    viewHolder.doorTimeout.setText(smartCoolerDevice.isDoorTimeout() ? "Door Timeout" : "");

                    viewHolder.standByControlStatus.setVisibility(View.VISIBLE);
                    viewHolder.standByControlStatus.setText(smartCoolerDevice.isStandByControlStatus() ? "Standby" : "");
                    viewHolder.healthEventAvailable.setVisibility(View.VISIBLE);
                    viewHolder.healthEventAvailable.setText(smartCoolerDevice.isHealthEventAvailable() ? "Health" : "");

                    viewHolder.motionEventAvailable.setVisibility(View.VISIBLE);
                    viewHolder.motionEventAvailable.setText(smartCoolerDevice.isMotionEventAvailable() ? "Motion" : "");


                    //摄像头才显示
                    if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SmartVision ||
                            smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartVision) {
                        // The outer condition already excludes SecondGenerationSmartVision, so in
                        // this branch only SmartVision reaches the picture flag.
                        viewHolder.takePictureEnable.setVisibility(View.VISIBLE);
                        viewHolder.takePictureEnable.setText(smartCoolerDevice.isTakePictureEnable() ? "Pic" : "No Pic");
                    }else {
                        viewHolder.takePictureEnable.setVisibility(View.GONE);
                    }


                    viewHolder.pictureAvailable.setVisibility(View.VISIBLE);
                    viewHolder.pictureAvailable.setText(smartCoolerDevice.isImageDataAvailable() ? "Image" : "");

                    // GPRS status and activity are shown only for second and third generation hubs with GPRS enabled
                    if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub ||
                            smartCoolerDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
                        // GPRS fields appear only when the device reports GPRS enabled; otherwise
                        // they stay hidden from HideView.
                        if (smartCoolerDevice.getEnableGprsField() == true) {
                            // getGprsStatus indexes this nine-entry table directly, so it must
                            // return 0 to 8; 0 selects the first entry, and any other value throws
                            // ArrayIndexOutOfBoundsException, which getView does not catch.
                            String[] GPRS_STATUS = new String[]{"Successful GPRS Connection", "No Response from GPRS module", "SIM not detected or Not working", "Fail in Network registration", "Fail in GPRS communication", "Fail in getting Local IP", "Fail in URL connection", "Fail in Data GPRS data send", "Bad cloud response"};
                            viewHolder.ibeaconUUID.setVisibility(View.VISIBLE);

                            viewHolder.gprsStatusText.setVisibility(View.VISIBLE);
                            viewHolder.gprsActivityText.setVisibility(View.VISIBLE);

                            viewHolder.gprsStatusValue.setVisibility(View.VISIBLE);
                            viewHolder.gprsStatusValue.setText(GPRS_STATUS[smartCoolerDevice.getGprsStatus()]);

                            // gprs activity
                            //获取离现在多久，时间戳,ms单位
                            int deltaTimeInMinute = smartCoolerDevice.getLastGprsActivityTimeInMinute();
                            // Turns "minutes ago" into an absolute time. Five minutes gives now
                            // minus 300000 ms. The 1000L factor makes the product a long, so 40000
                            // minutes yields 2400000000 ms without overflowing an int. The result
                            // is then divided by 1000 and passed as seconds to DateUtils.getDate
                            // in the default time zone.
                            Long between = System.currentTimeMillis() - deltaTimeInMinute * 60 * 1000L;
                            String betweenDate = DateUtils.getDate(between / 1000, TimeZone.getDefault());

                            viewHolder.gprsActivityValue.setVisibility(View.VISIBLE);
                            viewHolder.gprsActivityValue.setText(betweenDate);

                        }
                    }

                    // For SmartShelf the bottle count and distance are objects whose toString is
                    // called, so both must be non-null for this device type.
                    if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SmartShelf) {
                        viewHolder.noOfBottle.setVisibility(View.VISIBLE);
                        viewHolder.noOfBottle.setText(smartCoolerDevice.getNoOfBottle().toString());
                        viewHolder.distanceInMM.setVisibility(View.VISIBLE);
                        viewHolder.distanceInMM.setText(smartCoolerDevice.getDistanceInMM().toString());
                    }
                }

                else if (smartCoolerDevice.getBLEType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE) {
                    // These views are already GONE from HideView, so clearing their texts changes
                    // only content a later binding of this row would otherwise find.
                    viewHolder.doorStatus.setText("");
                    viewHolder.doorTimeout.setText("");
                    viewHolder.standByControlStatus.setText("");
                    viewHolder.healthEventAvailable.setText("");
                    viewHolder.motionEventAvailable.setText("");
                    viewHolder.takePictureEnable.setText("");
                    viewHolder.noOfBottle.setText("");
                    viewHolder.distanceInMM.setText("");
                    viewHolder.pictureAvailable.setText("");
                }
            }
            else {
                // SecondGenerationSmartTag and SecondGenerationSmartVision reach this branch. The
                // battery bands match the ones above. The BLE type is not checked here, and the
                // door text is never blanked.
                viewHolder.battery_level_container.setVisibility(View.VISIBLE);
                viewHolder.batteryLevelText.setVisibility(View.VISIBLE);

                // battery level
                int batteryLevelValue=smartCoolerDevice.getBatteryLevel();
                // Same bands as the beacon branch: above 75 full, 51 to 75 medium, 26 to 50 low, 0
                // to 25 poor, negative hidden.
                if(batteryLevelValue > 75) {
                    viewHolder.battery_Image.setImageResource(R.drawable.full_battery);
                }else if( batteryLevelValue <= 75 && batteryLevelValue > 50){
                    viewHolder.battery_Image.setImageResource(R.drawable.battery_medium);
                }else if( batteryLevelValue <= 50 && batteryLevelValue > 25){
                    viewHolder.battery_Image.setImageResource(R.drawable.battery_low);
                }else if( batteryLevelValue <= 25 && batteryLevelValue >= 0){
                    viewHolder.battery_Image.setImageResource(R.drawable.battery_poor);
                }else {
                    viewHolder.battery_level_container.setVisibility(View.GONE);
                    viewHolder.batteryLevelText.setVisibility(View.GONE);
                }

                viewHolder.doorStatus.setVisibility(View.VISIBLE);
                viewHolder.doorStatus.setText(smartCoolerDevice.isDoorOpen() ? "Door: Open" : "Door: Close");
                viewHolder.doorTimeout.setVisibility(View.VISIBLE);
                viewHolder.doorTimeout.setText(smartCoolerDevice.isDoorTimeout() ? "Door Timeout" : "");

                viewHolder.standByControlStatus.setVisibility(View.VISIBLE);
                viewHolder.standByControlStatus.setText(smartCoolerDevice.isStandByControlStatus() ? "Standby" : "");
                viewHolder.healthEventAvailable.setVisibility(View.VISIBLE);
                viewHolder.healthEventAvailable.setText(smartCoolerDevice.isHealthEventAvailable() ? "Health" : "");

                viewHolder.motionEventAvailable.setVisibility(View.VISIBLE);
                viewHolder.motionEventAvailable.setText(smartCoolerDevice.isMotionEventAvailable() ? "Motion" : "");

                // A tag hides the picture flag, and a vision device shows "Pic" or "No Pic"
                // according to whether taking pictures is enabled.
                if(smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartTag ){
                    viewHolder.takePictureEnable.setVisibility(View.GONE);
                }
                else if(smartCoolerDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartVision){
                    viewHolder.takePictureEnable.setVisibility(View.VISIBLE);
                    viewHolder.takePictureEnable.setText(smartCoolerDevice.isTakePictureEnable() ? "Pic" : "No Pic");
                }
                else {
                    viewHolder.takePictureEnable.setVisibility(View.GONE);
                }

                viewHolder.pictureAvailable.setVisibility(View.VISIBLE);
                viewHolder.pictureAvailable.setText(smartCoolerDevice.isImageDataAvailable() ? "Image" : "");
            }

        }

        // The RSSI is a double, so String.valueOf gives text such as "-67.0", which is placed into
        // the formatter_db string. The running average is formatted the same way, and the row
        // shows both values separated by " / ".
        final String rssiString = view.getContext().getString(R.string.formatter_db, String.valueOf(rssi));
        final String runningAverageRssiString = view.getContext().getString(R.string.formatter_db, String.valueOf(device.getRunningAverageRssi()));

        // The timestamp is read as milliseconds since the epoch and formatted on a 24-hour clock
        // in the device's local time zone.
        viewHolder.deviceLastUpdated.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date(device.getTimestamp())));
        viewHolder.deviceAddress.setText(device.getAddress());
        viewHolder.deviceRssi.setText(rssiString + " / " + runningAverageRssiString);

        // The same view object is returned whether it was inflated here or recycled, now carrying
        // the current device's data.
        return view;
    }


}
