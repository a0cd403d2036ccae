/*
 * Drives a demo screen that exercises a server SDK object and a Bluetooth LE manager from a list
 * of tappable rows. onCreate builds both SDK objects, wires every row to onClick, caches the
 * status labels and fills them through updateText. onClick routes each row to a helper that opens
 * an input dialog, calls the SDK or starts a scan. Settings dialogs write back into the SDK or
 * shared preferences and end with updateText, while server calls report back through callbacks
 * that show alert dialogs. Scanning shares scanDialog and sdkDeviceListAdapter between startScan,
 * the scanner callbacks and the item-click listener, which stops the scan, stores the chosen
 * device in CommonUtils.smartDevice and opens SampleConnect.
 */
package com.melreTia.sdksample;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.UrlPrefixUtils;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sdk.InsigmaBluetoothManager;
import com.zendeto.androidlelibrary.sdk.SmartServerAPI;
import com.zendeto.androidlelibrary.webservice.WSBinaryCallback;
import com.zendeto.androidlelibrary.webservice.WSBinaryProgressCallback;
import com.zendeto.androidlelibrary.webservice.WSStringCallback;

import org.json.JSONObject;

/**
 * Demo APIs
 */

public class SampleList extends Activity implements View.OnClickListener, ScannerCallback {

    /**
     * Log tag passed to MyBugfender when scan-related code catches an exception.
     */
    private static final String TAG = SampleList.class.getName();

    /**
     * Server SDK entry point; it holds the API key and timeout, reports whether data is waiting
     * for upload, and runs the whitelist, hub-registration and upload requests.
     */
    private SmartServerAPI smartServerAPI = null;

    /**
     * Bluetooth manager that owns the BLE timeout, the scan start and stop calls, and the device
     * store the scan dialog's list is built from.
     */
    private InsigmaBluetoothManager insigmaBluetoothManager = null;

    /**
     * Status labels cached once in onCreate and rewritten by updateText, the scan callbacks and
     * the upload progress callback.
     */
    private TextView txt_apikey = null;
    private TextView txt_username = null;
    private TextView txt_SetAccessURLType = null;
    private TextView txt_GetCurrentAccessURL = null;
    private TextView txt_SetRequestTimeoutInterval = null;
    private TextView txt_SetBleTimeoutInterval = null;
    private TextView txt_IsBluetoothOn = null;
    private TextView txt_ScanResult = null;
    private TextView txt_IsDataAvailableForUpload = null;
    private TextView txt_UploadData = null;

    /**
     * User name sent with the whitelist, hub-registration and upload requests; it gets a fixed
     * default in onCreate and is replaced from the API key dialog.
     */
    private String UserName = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_samplelist);

        // setStatusBarColor exists only from Lollipop on, and the window must draw system bar
        // backgrounds for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        UserName = "Alex";

        // Both SDK objects must exist before updateText runs at the end of onCreate, because it
        // reads values from each of them.
        smartServerAPI = new SmartServerAPI(this);

        insigmaBluetoothManager = new InsigmaBluetoothManager(getApplicationContext(), this);

        // Every row sends its click to onClick, which tells them apart by view id.
        findViewById(R.id.llaySetApiKeyAndUsername).setOnClickListener(this);
        findViewById(R.id.llaySetAccessURL).setOnClickListener(this);
        findViewById(R.id.llaySetServerRequestTimeoutInterval).setOnClickListener(this);
        findViewById(R.id.llayGetClientConfigDetails).setOnClickListener(this);
        findViewById(R.id.llayGetWhiteListDevices).setOnClickListener(this);
        findViewById(R.id.llayRegisterHubInfo).setOnClickListener(this);
        findViewById(R.id.llaySetBleTimeoutInterval).setOnClickListener(this);
        findViewById(R.id.llayIsBluetoothOn).setOnClickListener(this);
        findViewById(R.id.llayStartScan).setOnClickListener(this);
        findViewById(R.id.llayStopScan).setOnClickListener(this);
        findViewById(R.id.llayIsDataAvailableForUpload).setOnClickListener(this);
        findViewById(R.id.llayUploadData).setOnClickListener(this);
        findViewById(R.id.llayClearDataFromStorage).setOnClickListener(this);

        txt_apikey = (TextView) findViewById(R.id.txt_apikey);
        txt_username = (TextView) findViewById(R.id.txt_username);
        txt_SetAccessURLType = (TextView) findViewById(R.id.txt_SetAccessURLType);
        txt_GetCurrentAccessURL = (TextView) findViewById(R.id.txt_GetCurrentAccessURL);
        txt_SetRequestTimeoutInterval = (TextView) findViewById(R.id.txt_SetRequestTimeoutInterval);
        txt_SetBleTimeoutInterval = (TextView) findViewById(R.id.txt_SetBleTimeoutInterval);
        txt_IsBluetoothOn = (TextView) findViewById(R.id.txt_IsBluetoothOn);
        txt_ScanResult = (TextView) findViewById(R.id.txt_ScanResult);
        txt_IsDataAvailableForUpload = (TextView) findViewById(R.id.txt_IsDataAvailableForUpload);
        txt_UploadData = (TextView) findViewById(R.id.txt_UploadData);

        // Fills the labels with the current SDK and preference values as soon as the screen opens.
        updateText();
    }

    /**
     * Refreshes every status label except the scan and upload ones from live SDK and preference
     * values. Posting the work through runOnUiThread lets SDK callbacks and dialog handlers call
     * it from any thread.
     */
    private void updateText() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_apikey.setText(String.format(getString(R.string.demo_apikey), smartServerAPI.getAPIKey()));
                txt_username.setText(String.format(getString(R.string.demo_username), UserName));

                // The stored prefix index picks the entry in the server-name array, so the array
                // order must match the indices saved by setAccessURL.
                String SelectedServer =
                        UrlPrefixUtils.getServerName()[SPreferences.getPrefix_Index(getApplicationContext())];
                txt_SetAccessURLType.setText(String.format(getString(R.string.demo_serveraccessurl), SelectedServer));
                // Both access-URL labels show the same selected server name.
                txt_GetCurrentAccessURL.setText(String.format(getString(R.string.demo_serveraccessurl), SelectedServer));

                txt_SetRequestTimeoutInterval.setText(String.valueOf(smartServerAPI.getServerTimeoutInterval()));
                txt_SetBleTimeoutInterval.setText(String.valueOf(insigmaBluetoothManager.getTimeoutInterval()));
                txt_IsBluetoothOn.setText((insigmaBluetoothManager.isBluetoothON()) ? "ON" : "OFF");
                txt_IsDataAvailableForUpload.setText((smartServerAPI.isDataAvailableForUpload()) ? "YES" : "NO");
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.llaySetApiKeyAndUsername) {
            setAPIKeyAndUserName();
        } else if (v.getId() == R.id.llaySetAccessURL) {
            setAccessURL();
        } else if (v.getId() == R.id.llaySetServerRequestTimeoutInterval) {
            setServerTimeoutInterval();
        } else if (v.getId() == R.id.llayGetClientConfigDetails) {
        } else if (v.getId() == R.id.llayGetWhiteListDevices) {
            getWhiteListDevices();
        } else if (v.getId() == R.id.llayRegisterHubInfo) {
            registerHubInfo();
        } else if (v.getId() == R.id.llaySetBleTimeoutInterval) {
            setBleTimeoutInterval();
        } else if (v.getId() == R.id.llayIsBluetoothOn) {
            updateText();
        } else if (v.getId() == R.id.llayStartScan) {
            startScan();
        } else if (v.getId() == R.id.llayStopScan) {
            stopScan();
        } else if (v.getId() == R.id.llayIsDataAvailableForUpload) {
            updateText();
        } else if (v.getId() == R.id.llayUploadData) {
            uploadData();
        } else if (v.getId() == R.id.llayClearDataFromStorage) {
            // clearDataFromStorage returns whether the clear worked, and that choice sets the
            // alert message; the refresh after it updates the data-available label.
            if (smartServerAPI.clearDataFromStorage()) {
                CommonUtils.showAlertDialog(SampleList.this, "Data Clear", null, false);
            } else {
                CommonUtils.showAlertDialog(SampleList.this, "Data Not Clear", null, false);
            }

            updateText();
        }
    }

    /**
     * Opens a dialog for the API key and user name. Save stays open with a prompt until both
     * fields hold non-blank text, then stores both values and refreshes the labels.
     */
    private void setAPIKeyAndUserName() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.sdk_dialog_apikey_username);
            dialog.setTitle("Set APIKey and UserName");

            final EditText edt_ApiKey = (EditText) dialog.findViewById(R.id.edt_ApiKey);
            final EditText edt_UserName = (EditText) dialog.findViewById(R.id.edt_UserName);

            Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Emptiness is checked on trimmed text, but the untrimmed text is what gets
                    // saved, so surrounding spaces are kept.
                    if (TextUtils.isEmpty(edt_ApiKey.getText().toString().trim()) ||
                            TextUtils.isEmpty(edt_UserName.getText().toString().trim())) {
                        CommonUtils.showAlertDialog(SampleList.this, "Please fill data", null, false);
                    } else {
                        smartServerAPI.setAPIKey(edt_ApiKey.getText().toString());
                        UserName = edt_UserName.getText().toString();
                        updateText();
                        dialog.dismiss();
                    }
                }
            });
            Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the server-choice dialog built by setAccessURL.
     */
    private AlertDialog actions = null;

    /**
     * Shows the server names as a single-choice list with the stored index already checked;
     * picking an entry is handled by actionListener.
     */
    private void setAccessURL() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("SetAccessURL Choose an Option");
        String[] options = UrlPrefixUtils.getServerName();

        builder.setSingleChoiceItems(options,
                SPreferences.getPrefix_Index(getApplicationContext()),
                actionListener);
        builder.setNegativeButton("Cancel", null);

        actions = builder.create();
        actions.show();
    }

    private DialogInterface.OnClickListener actionListener = new DialogInterface.OnClickListener() {
        // Saves the picked index straight into preferences, so the choice takes effect without a
        // save button, then refreshes the labels and closes the list.
        public void onClick(DialogInterface dialog, int which) {
            // SDK call
            SPreferences.setPrefix_Index(getApplicationContext(), which);
            updateText();
            dialog.dismiss();
        }
    };

    /**
     * Opens the shared timeout dialog for the server request timeout. A blank field gives a
     * prompt; otherwise the text is parsed and, if that yields a number, applied to the server
     * SDK.
     */
    private void setServerTimeoutInterval() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.sdk_dialog_timeout);
            dialog.setTitle("Set Server Timeout Interval");

            final EditText edt_Timeout = (EditText) dialog.findViewById(R.id.edt_Timeout);

            Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TextUtils.isEmpty(edt_Timeout.getText().toString().trim())) {
                        CommonUtils.showAlertDialog(SampleList.this, "Please fill data", null, false);
                    } else {
                        Integer timeout = CommonUtils.parseNumber(SampleList.this, edt_Timeout);
                        // A null from parseNumber means the text was not accepted; returning here
                        // leaves the dialog open so the user can correct it.
                        if (timeout == null) {
                            return;
                        }
                        smartServerAPI.setServerTimeoutInterval(timeout);
                        updateText();
                        dialog.dismiss();
                    }
                }
            });
            Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the whitelist for the current user name and shows the reply as JSON text.
     */
    private void getWhiteListDevices() {

        smartServerAPI.getWhiteListDevices(UserName, null, new WSStringCallback() {

            @Override
            public void onSuccess(HttpModel result) {

                try {
                    // A null result or an empty response shows nothing at all.
                    if (result != null) {
                        if (!TextUtils.isEmpty(result.getResponse())) {
                            // Parsing and re-serialising the reply checks that it is a JSON
                            // object; a parse error is caught below and only printed, so no dialog
                            // appears.
                            JSONObject jsonObject = new JSONObject(result.getResponse());

                            CommonUtils.showAlertDialog(SampleList.this, "Response:\n\n" + jsonObject.toString(), null, false);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String Message, int StatusCode, final Exception exception) {

                // Failures without a message are dropped silently; otherwise the status code and
                // message are shown, for example "StatusCode : 404 Message : Not Found".
                if (Message != null) {
                    CommonUtils.showAlertDialog(SampleList.this, "StatusCode : " + StatusCode + " Message : " + Message, null, false);
                }
            }
        });
    }

    /**
     * Registers the hub with a fixed app version and fixed coordinates together with the current
     * user name.
     */
    private void registerHubInfo() {
        String appVersion = "1.11";
        double latitude = 23.12345;
        double longitude = 72.6789;

        smartServerAPI.registerHubInfo(appVersion, latitude, longitude, UserName, new WSBinaryCallback() {

            @Override
            public void onSuccess(HttpModel result) {
                // A success callback with a null result shows no confirmation.
                if (result != null) {
                    CommonUtils.showAlertDialog(SampleList.this, "Successfully Hub Registered.", null, false);
                }
            }

            @Override
            public void onFailure(String Message, int StatusCode, final Exception exception) {

                if (Message != null) {
                    CommonUtils.showAlertDialog(SampleList.this, "StatusCode : " + StatusCode + " Message : " + Message, null, false);
                }
            }
        });
    }

    /**
     * Same flow as setServerTimeoutInterval, but the parsed value goes to the Bluetooth manager's
     * timeout.
     */
    private void setBleTimeoutInterval() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.sdk_dialog_timeout);
            dialog.setTitle("Set BLE Timeout Interval");

            final EditText edt_Timeout = (EditText) dialog.findViewById(R.id.edt_Timeout);

            Button btn_save = (Button) dialog.findViewById(R.id.btn_save);
            btn_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (TextUtils.isEmpty(edt_Timeout.getText().toString().trim())) {
                        CommonUtils.showAlertDialog(SampleList.this, "Please fill data", null, false);
                    } else {
                        Integer timeout = CommonUtils.parseNumber(SampleList.this, edt_Timeout);
                        if (timeout == null) {
                            return;
                        }
                        // Only a non-null parsed value reaches this call; the refresh then shows
                        // it in the BLE timeout label.
                        insigmaBluetoothManager.setTimeoutInterval(timeout);
                        updateText();
                        dialog.dismiss();
                    }
                }
            });
            Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads stored data for the current user, shows progress in the upload label and refreshes
     * the labels when the upload ends.
     */
    private void uploadData() {

        smartServerAPI.uploadData(UserName, new WSBinaryProgressCallback() {

            @Override
            public void onProgress(int Progress, int Max, String Message) {
                // The label update is posted to the UI thread, so this callback may arrive on any
                // thread. With Progress 3, Max 10 and Message "sending" the label reads "3/10
                // sending".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_UploadData.setText("" + Progress + "/" + Max + " " + Message);
                    }
                });
            }

            @Override
            public void onSuccess(HttpModel result) {

                // Only a non-null result shows the alert and refreshes the data-available label.
                if (result != null) {
                    CommonUtils.showAlertDialog(SampleList.this, "Data Uploaded.", null, false);
                    updateText();
                }
            }

            @Override
            public void onFailure(String Message, int StatusCode, final Exception exception) {
                // As with the other calls, a null message suppresses both the alert and the label
                // refresh.
                if (Message != null) {
                    CommonUtils.showAlertDialog(SampleList.this, "StatusCode : " + StatusCode + " Message : " + Message, null, false);
                    updateText();
                }
            }
        });
    }

    @Override
    public void onDeviceFound(final BluetoothLeScanner scanner, final BluetoothLeDeviceStore mDeviceStore, final SmartDevice device, Context context, boolean EnableWellington, SmartDeviceModel smartDeviceModel) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                txt_ScanResult.setText(((scanner.isScanning()) ? "BLE : ON" : "BLE : OFF") + " - Device MAC : " + device.getAddress());

                try {
                    // The adapter exists only after startScan has built the scan dialog; before
                    // that, only the label is updated.
                    if (sdkDeviceListAdapter != null) {
                        if (mDeviceStore != null) {
                            sdkDeviceListAdapter.updateArrayListData(mDeviceStore.getDeviceList());
                        }
                    }
                } catch (Exception e) {
                    // Errors while refreshing the list are logged instead of thrown, so one bad
                    // update does not stop later callbacks.
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });
    }

    @Override
    public void onScanFinished(final BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean EnableWellington) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_ScanResult.setText(((scanner.isScanning()) ? "BLE : ON" : "BLE : OFF"));
            }
        });
    }

    /**
     * Adapter of the scan dialog's list; it is replaced on each scan start and each
     * pull-to-refresh, and the item-click listener reads the current one.
     */
    private SDKDeviceListAdapter sdkDeviceListAdapter = null;

    /**
     * Opens a full-screen device list and starts a BLE scan, but only when Bluetooth is already on
     * and BLE is supported; otherwise it only refreshes the labels.
     */
    private void startScan() {

        try {

            boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(getApplicationContext());
            boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(getApplicationContext());

            // Both flags are read before this prompt, so if the user turns Bluetooth on from the
            // prompt, this call still takes the else branch and the row must be tapped again.
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(this);

            if (mIsBluetoothOn && mIsBluetoothLePresent) {

                updateText();

                scanDialog = new Dialog(this);

                // A dialog that was just created is not showing yet, so this stops any scan that
                // is still running before a new one starts.
                if (!scanDialog.isShowing()) {
                    if (insigmaBluetoothManager != null) {
                        insigmaBluetoothManager.stopScan();
                    }
                }

                // The no-title feature has to be requested before setContentView, or the dialog
                // throws.
                scanDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                scanDialog.setContentView(R.layout.sdk_dialog_device_scan);

                scanDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                // A new adapter over the store's current device list is built on each start, so
                // the list never points at a dialog from an earlier scan.
                sdkDeviceListAdapter = null;
                sdkDeviceListAdapter = new SDKDeviceListAdapter(this,
                        insigmaBluetoothManager.getDeviceStore().getDeviceList());

                final ListView deviceList = (ListView) scanDialog.findViewById(R.id.device_scan_dialog_list);

                deviceList.setCacheColorHint(Color.TRANSPARENT);
                // Clearing the adapter first makes the list drop whatever it showed before the new
                // adapter is set.
                deviceList.setAdapter(null);
                deviceList.setAdapter(sdkDeviceListAdapter);
                deviceList.setOnItemClickListener(deviceListItemClickListener);

                final ProgressBar scanProgressBar = (ProgressBar) scanDialog.findViewById(R.id.progressBar1);

                final SwipeRefreshLayout swipe_refresh_widget = (SwipeRefreshLayout) scanDialog.findViewById(R.id.swipe_refresh_widget);

                swipe_refresh_widget.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {

                        if (swipe_refresh_widget != null) {
                            swipe_refresh_widget.setRefreshing(false);
                        }

                        if (scanProgressBar != null) {
                            scanProgressBar.setVisibility(View.INVISIBLE);
                        }

                        if (insigmaBluetoothManager != null) {
                            if (scanDialog != null) {

                                stopScan();

                                sdkDeviceListAdapter = null;
                                sdkDeviceListAdapter = new SDKDeviceListAdapter(SampleList.this,
                                        insigmaBluetoothManager.getDeviceStore().getDeviceList());

                                final ListView deviceList = (ListView) scanDialog.findViewById(R.id.device_scan_dialog_list);

                                deviceList.setCacheColorHint(Color.TRANSPARENT);
                                deviceList.setAdapter(null);
                                deviceList.setAdapter(sdkDeviceListAdapter);
                                deviceList.setOnItemClickListener(deviceListItemClickListener);

                                insigmaBluetoothManager.startScan();
                            }
                        }
                    }
                });

                TextView txtCancel = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_cancel);

                txtCancel.setOnClickListener(new View.OnClickListener() {
                    // Cancel stops the scan before closing the dialog, so no scan keeps running
                    // behind the screen.
                    @Override
                    public void onClick(View v) {

                        stopScan();

                        if (scanDialog != null) {
                            if (scanDialog.isShowing()) {
                                scanDialog.dismiss();
                            }
                        }

                    }
                });

                scanDialog.show();

                // Set after show; it reacts to key events while the dialog is open.
                scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                        // Back stops the scan and closes the dialog the same way Cancel does.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            stopScan();

                            if (scanDialog != null) {
                                if (scanDialog.isShowing()) {
                                    scanDialog.dismiss();
                                }
                            }
                        }
                        // Returning true consumes every key, including those other than back, so
                        // the dialog's default key handling never runs.
                        return true;
                    }
                });

                // The scan starts only after the dialog is shown and its listeners are in place,
                // so the first results have a list to update.
                insigmaBluetoothManager.startScan();

            } else {
                updateText();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * The scan dialog currently or last shown; it is shared by startScan, its listeners, the
     * item-click listener and onDestroy.
     */
    private Dialog scanDialog = null;

    @Override
    protected void onDestroy() {
        // Stopping the scan and dismissing a showing dialog before super.onDestroy keeps the scan
        // from outliving the screen and avoids leaking the dialog's window.
        if (insigmaBluetoothManager != null) {
            insigmaBluetoothManager.stopScan();
        }
        if (scanDialog != null && scanDialog.isShowing()) {
            scanDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every stop path goes through here so that the labels are refreshed after the manager stops
     * scanning.
     */
    private void stopScan() {
        insigmaBluetoothManager.stopScan();
        updateText();
    }

    /**
     * Handles a tap on a found device: it reads the item at that position from the current
     * adapter, closes the dialog, stops the scan and moves on to the connect screen.
     */
    private AdapterView.OnItemClickListener deviceListItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

            try {
                runOnUiThread(new Runnable() {

                    public void run() {

                        // The adapter can be null when no scan dialog has been built; the tap is
                        // then ignored.
                        if (sdkDeviceListAdapter == null) {
                            return;
                        }

                        SmartDevice smartDevice = (SmartDevice) sdkDeviceListAdapter.getItem(position);

                        // A failure while closing the dialog is only printed, so the stop and
                        // hand-over below still run.
                        try {
                            if (scanDialog != null) {
                                if (scanDialog.isShowing()) {
                                    scanDialog.dismiss();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        stopScan();

                        // The chosen device is stored in the shared CommonUtils.smartDevice field
                        // before SampleConnect starts.
                        CommonUtils.smartDevice = smartDevice;

                        Intent intent = new Intent(SampleList.this, SampleConnect.class);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
