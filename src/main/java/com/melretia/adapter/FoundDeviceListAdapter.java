package com.melreTia.adapter;

import android.app.Activity;
import android.content.Context;

import com.melreTia.sdksample.SDKFoundDeviceListAdapter;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;

import java.util.ArrayList;

/**
 * Rows of downloaded records (BLETagModel), as the SDK sample shows them; health rows are read
 * for the device last connected (Utils.lastConnectedSmartDevice).
 */
public class FoundDeviceListAdapter extends SDKFoundDeviceListAdapter {

    public FoundDeviceListAdapter(ArrayList<BLETagModel> list, Context context) {
        super(Utils.lastConnectedSmartDevice, list, (Activity) context);
    }
}
