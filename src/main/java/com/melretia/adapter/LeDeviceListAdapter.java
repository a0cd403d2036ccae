package com.melreTia.adapter;

import android.app.Activity;

import com.melreTia.sdksample.SDKDeviceListAdapter;
import com.zendeto.androidlelibrary.ble.SmartDevice;

import java.util.List;

/**
 * The scan-result list of the dashboard and installation screens: the same rows as the SDK
 * sample's SDKDeviceListAdapter.
 */
public class LeDeviceListAdapter extends SDKDeviceListAdapter {

    public LeDeviceListAdapter(Activity activity, List<SmartDevice> listSmartDevice) {
        super(activity, listSmartDevice);
    }
}
