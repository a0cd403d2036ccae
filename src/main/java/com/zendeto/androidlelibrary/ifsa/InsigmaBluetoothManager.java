/*
 * Wraps a BLE scanner for smart devices and, while a ping task is scheduled, packs stored ping
 * rows into binary packets every ten seconds for a PingCallback. The constructor creates the
 * scanner and a main-looper Handler. StartScan begins scanning and schedules the self-reposting
 * ping task, while stopScan and onDestroy cancel it. onDestroy nulls the context and the scanner;
 * after that, the guarded methods do nothing or return null or false, but the preference getters
 * still run with a null context. The other methods forward Bluetooth checks and the timeout and
 * TX-power preferences.
 */
package com.zendeto.androidlelibrary.ifsa;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.ifsa.callback.PingCallback;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDevicePingModel;

import java.io.ByteArrayOutputStream;
import java.util.List;

public final class InsigmaBluetoothManager {
    private static final String TAG = "InsigmaBluetoothManager";
    private Context context = null;
    private BluetoothLeScanner bluetoothLeScanner = null;
    private Handler handler;

    /**
     * 10 000 ms between ping packets.
     */
    private static final long PING_GENERATE_INTERVAL = 1000 * 10;
    private PingCallback pingCallback = null;

    /**
     * Reposts itself at the end of every run, even when building the packet throws, so it keeps
     * firing until removeCallbacks is called.
     */
    private Runnable PingCallback = new Runnable() {
        @Override
        public void run() {
            try {
                SqLiteSmartDevicePingModel smartDevicePingModel = new SqLiteSmartDevicePingModel();
                List<SqLiteSmartDevicePingModel> smartDevices = smartDevicePingModel.list(context, 20);
                if (smartDevices.size() > 0) {
                    // Packet layout: bytes of the address from getWIFIMacAddress, then a byte of
                    // value 30. After that, each row adds its MAC bytes, an RSSI byte, an
                    // advertisement byte, last-seen and first-seen as UInt32, then latitude,
                    // longitude, accuracy and firmware version as doubles, and finally a battery
                    // byte.
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    outputStream.write(Utils.hexToBytes(Utils.getWIFIMacAddress(context)));
                    outputStream.write(30);
                    for (SqLiteSmartDevicePingModel scannedDevice : smartDevices) {
                        outputStream.write(Utils.hexToBytes(scannedDevice.getDeviceMacAddress()));
                        // The int-to-byte cast keeps the low eight bits, so an RSSI of -70 is
                        // written as 0xBA.
                        outputStream.write((byte) scannedDevice.getRSSI());
                        outputStream.write((byte) scannedDevice.getAdvertisementInfo());
                        BinaryReader.writeUInt32(outputStream, scannedDevice.getLastSeen());
                        BinaryReader.writeUInt32(outputStream, scannedDevice.getFirstSeen());
                        BinaryReader.writeDouble(outputStream, scannedDevice.getLatitude());
                        BinaryReader.writeDouble(outputStream, scannedDevice.getLongitude());
                        BinaryReader.writeDouble(outputStream, scannedDevice.getAccuracy());
                        BinaryReader.writeDouble(outputStream, scannedDevice.getFirmwareVersion());
                        outputStream.write((byte) scannedDevice.getBatteryLevel());
                    }

                    if (SDKInsigma.isDebug()) {
                        Log.e(TAG, "PingCallback: SmartDevicePing Data => " + Utils.bytesToHex(outputStream.toByteArray()));
                    }

                    // Rows are deleted only after a non-null pingCallback has received the packet.
                    // Without a callback they stay stored and are packed again on the next run.
                    if (pingCallback != null) {
                        pingCallback.onPingGenerated(outputStream.toByteArray());
                        for (SqLiteSmartDevicePingModel scannedDevice : smartDevices) {
                            scannedDevice.delete(context);
                        }
                        MyBugfender.Log.w(TAG, "Ping send to client.", Log.VERBOSE);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            handler.postDelayed(PingCallback, PING_GENERATE_INTERVAL);
        }
    };

    /**
     * The handler uses the main looper, so the ping task, including its database reads and
     * deletes, runs on the main thread.
     */
    public InsigmaBluetoothManager(Context context, ScannerCallback scannerCallback, PingCallback pingCallback) {
        this.context = context;
        this.pingCallback = pingCallback;
        this.handler = new Handler(Looper.getMainLooper());
        bluetoothLeScanner = new BluetoothLeScanner("BluetoothManager", scannerCallback, context, false, false);
    }

    public synchronized void StartScan() {
        if (bluetoothLeScanner != null && context != null) {
            bluetoothLeScanner.startScanDevice(-1, true, ScanType.SmartDevices);
        }
        // The first ping packet is posted one interval after this call, whether or not the scan
        // started, unless onDestroy has already run.
        getPingsIfAvailable();
    }

    /**
     * The ping task is removed here only while the scanner and context are still set. After
     * onDestroy it has already been removed.
     */
    public synchronized void stopScan() {
        if (bluetoothLeScanner != null && context != null) {
            bluetoothLeScanner.stopScanDevice();
            handler.removeCallbacks(PingCallback);
        }
    }

    public synchronized BluetoothLeDeviceStore getDeviceStore() {
        if (bluetoothLeScanner != null && context != null) {
            return bluetoothLeScanner.getDeviceStore();
        } else {
            return null;
        }
    }


    public synchronized boolean isBluetoothON() {
        return context != null && BluetoothUtils.isBluetoothOn(context);
    }

    public synchronized boolean isBluetoothLeSupported() {
        return context != null && BluetoothUtils.isBluetoothLeSupported(context);
    }

    public synchronized void askUserToEnableBluetoothIfNeeded(Activity activity) {
        if (activity != null) {
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(activity);
        }
    }

    /**
     * Parses the serial as a decimal long and converts it to an upper-case formatted MAC. A null,
     * empty or non-numeric serial, or any conversion error, returns "0".
     */
    public synchronized String getDeviceSerialToMACAddress(String serialNumber) {
        try {
            if (!TextUtils.isEmpty(serialNumber)) {
                Long lowerMACAddress = Long.parseLong(serialNumber);
                String macAddress = Utils.getMacFormat(Utils.getSerialToMac(lowerMACAddress)).toUpperCase();
                return macAddress;
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
        return "0";
    }


    /**
     * Does nothing once context is null. The getter below still passes whatever context is set.
     */
    public synchronized void setTimeoutInterval(long timeoutMillis) {
        if (context != null) {
            SPreferences.setDeviceConnectionTimeout(context, timeoutMillis);
        }
    }

    public synchronized long getTimeoutInterval() {
        return SPreferences.getDeviceConnectionTimeout(context);
    }

    /**
     * set calibrated Tx power value in int regards to the sdk works with default value to perform action.
     *
     * @param calibratedTXPower : Type int
     */
    public synchronized void setCalibratedTXPower(int calibratedTXPower) {
        if (context != null) {
            SPreferences.setCalibratedTXPower(context, calibratedTXPower);
        }

    }

    /**
     * return calibrated tx power value for use.
     *
     * @return int
     */
    public synchronized int getCalibratedTXPower() {
        return SPreferences.getCalibratedTXPower(context);
    }

    /**
     * Removing before posting keeps only one pending ping task, so repeated StartScan calls do not
     * start parallel chains.
     */
    private void getPingsIfAvailable() {
        handler.removeCallbacks(PingCallback);
        if (context != null) {
            handler.postDelayed(PingCallback, PING_GENERATE_INTERVAL);
        }
    }

    /**
     * Nulling context makes the guards in the synchronized methods treat the manager as closed.
     * Exceptions are logged instead of thrown.
     */
    public void onDestroy() {
        try {
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.onDestroy();
            }
            bluetoothLeScanner = null;
            context = null;
            handler.removeCallbacks(PingCallback);
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
        }
    }


}
