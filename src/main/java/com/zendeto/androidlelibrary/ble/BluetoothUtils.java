package com.zendeto.androidlelibrary.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bugfender.sdk.MyBugfender;

/**
 * Access to the device's Bluetooth adapter. The adapter is looked up once and kept until onDestroy
 * or until a caller asks for a fresh lookup.
 */
public final class BluetoothUtils {
    private static final String TAG = BluetoothUtils.class.getName();
    public static final int REQUEST_ENABLE_BT = 2001;
    private static BluetoothAdapter mBluetoothAdapter = null;

    private BluetoothUtils() {
    }

    /**
     * @param refresh true looks the adapter up again instead of returning the kept one
     * @return the adapter, or null when the device has no Bluetooth
     */
    public static synchronized BluetoothAdapter getBluetoothAdapter(Context context, boolean refresh) {
        if (mBluetoothAdapter == null || refresh) {
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter;
    }

    public static boolean isBluetoothLeSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothOn(Context context) {
        BluetoothAdapter adapter = getBluetoothAdapter(context, false);
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Shows the system's enable-Bluetooth request when the adapter is off. From an Activity the
     * result comes back to it under REQUEST_ENABLE_BT.
     */
    public static void askUserToEnableBluetoothIfNeeded(Context context) {
        try {
            if (isBluetoothLeSupported(context) && !isBluetoothOn(context)) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                } else {
                    enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(enableBtIntent);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    public static synchronized void onDestroy() {
        mBluetoothAdapter = null;
    }
}
