/*
 * Shows one store's coolers and walks a technician through pairing a cooler with a Bluetooth smart
 * device. The cooler is found by a typed or barcode-scanned serial in the local SQLite tables. An
 * association type is then picked, and a two-minute BLE scan either lists candidate devices or
 * matches a MAC derived from a scanned barcode. Hubs are associated at once. Other devices are
 * connected, and onConnect loads the device type's JSON configuration and runs a chain of
 * configuration commands on one main-looper Handler, each reply from onCommandData advancing to
 * the next step. When every step succeeds, the association is posted to the server or queued
 * offline, and the local cooler and device tables are updated.
 */
package com.melreTia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.CoolerListAdapter;
import com.melreTia.adapter.InstallationCommandListAdapter;
import com.melreTia.adapter.LeDeviceListAdapter;
import com.melreTia.adapter.MessageListAdapter;
import com.melretia.common.LanguageUtils;
import com.melreTia.services.UploadDataService;
import com.iot.codescanner.CaptureActivity;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.InstallationCommandDataModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteCoolerModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeConfigModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteStoreModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;
import com.zendeto.androidlelibrary.webservice.SmartDeviceDefaultConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity registers itself as scanner callback and smart-device callback, so BLE scan results
 * and device replies both arrive on this instance. Its fields are shared between the scan flow,
 * the configuration step machine and the association calls. Many of them, such as scanMacAddress,
 * isDeviceFound and the step fields, are set and cleared by those flows rather than by lifecycle
 * methods, so a change to one flow must keep the others' expectations.
 */
public class StoreDetailsActivity extends Activity implements View.OnClickListener,ScannerCallback,SmartDeviceCallback {

    private static final String TAG = StoreDetailsActivity.class.getName();
    /**
     * Intent extra keys read in onCreate. KEY_STOREID picks the store. KEY_IS_MANUAL chooses
     * between only listing that store and going straight to association with the serial passed
     * under KEY_ASSET_SERIAL_NUMBER.
     */
    public static final String KEY_STOREID = "storeId";
    public static final String KEY_IS_MANUAL = "isManual";
    public static final String KEY_ASSET_SERIAL_NUMBER = "assetSerial";
    private TextView storeCode = null;
    private TextView storeName = null;
    private TextView storeAddress = null;
    private EditText assetSerialTxt = null;
    private ListView coolerListView=null;

    private CoolerListAdapter coolerListAdapter;
    private SmartDeviceManager connectionManager ;
    /**
     * Request codes for startActivityForResult. onActivityResult tells the asset-serial scan (5)
     * from the device-serial scan (96) only by these values, so the two must stay distinct.
     */
    private static final int SCANNER_ASSEST_SERIAL_RESULT = 5;
    public final static int SCANNER_DEVICE_MAC_ADDRESS = 96;
    /**
     * Set to true by a step builder whose payload construction threw, and read and cleared by
     * cancelCommand, which then disconnects and shows the generic failure dialog. It is volatile
     * so each read sees the latest write.
     */
    private volatile boolean isShowFailMessage = false;
    private BluetoothLeScanner mScanner;
    /**
     * Reset to false just before each scan starts in openScanDialog. onDeviceFound sets it on an
     * address match, or when the scanned MAC is missing from the unassigned table. onScanFinished
     * shows its not-found message only while it is still false.
     */
    private boolean isDeviceFound = false;

    /**
     * These are the steps of the configuration run. nextStepSetCommands picks each step's
     * successor by device type and firmware, and executeCurrentStepSetCommands maps each step to
     * the command it sends. start and idle send nothing: start only triggers the first advance,
     * and reaching idle ends the run.
     */
    private enum processStepInstallationCommand {
        start, setHeartbeatInteral, setAdvertisementFrequency, setGlobalTXPower,
        eddyStoneFrameTypeCommand, eddyStoneIbeaconUUIDCommand,
        eddyStoneIbeaconMajorMinorCommand, eddyStoneIbeaconBroadcastCommand,
        eddyStoneUidCommand, eddyStoneUidBroadcastCommand, eddyStoneUrlCommand,
        eddyStoneUrlBroadcastCommand, eddyStoneTlmBroadcastCommand,
        setRealTimeClock,setOutletCode,setScannedCoolerSN,setAssociateStatusWithTime, disableDeepSleep, setCalibrateGyro, idle

    }

    // Keys matching the entries of Utils.InstllationCommandDataCollection
    private processStepInstallationCommand[] InstllationCommandDataKeyCollection = {
            processStepInstallationCommand.eddyStoneFrameTypeCommand,
            processStepInstallationCommand.eddyStoneIbeaconUUIDCommand,
            processStepInstallationCommand.eddyStoneIbeaconMajorMinorCommand,
            processStepInstallationCommand.eddyStoneIbeaconBroadcastCommand,
            processStepInstallationCommand.eddyStoneUidCommand,
            processStepInstallationCommand.eddyStoneUidBroadcastCommand,
            processStepInstallationCommand.eddyStoneUrlCommand,
            processStepInstallationCommand.eddyStoneUrlBroadcastCommand,
            processStepInstallationCommand.eddyStoneTlmBroadcastCommand,
            processStepInstallationCommand.setRealTimeClock};
    /**
     * The step the state machine is on. Only openCommandDialog and the Handler runnables change
     * it, so it is always read and written on the main looper.
     */
    private processStepInstallationCommand currentStepSetCommand = processStepInstallationCommand.idle;
    /**
     * A copy of the step whose command is in flight. onCommandData and cancelCommand use it to
     * mark the right row in the command list. It is refreshed just before each step is posted, so
     * a reply is booked to the step that sent it.
     */
    private processStepInstallationCommand currentStepSetCommandDetail = processStepInstallationCommand.idle;

    /**
     * This main-looper Handler carries every step, command send, timeout and delayed payload
     * build. All of them therefore run one at a time on the UI thread, in the order they were
     * posted. onDestroy clears everything queued on it.
     */
    private Handler mHandlerSetCommand = null;
    /**
     * The device from the latest onConnect or onDisconnect. Step selection, the firmware checks
     * and the Retry reconnect all read it. isSupportDeepSleep and isSupportVision dereference it
     * directly, so they must only run after a connection has set it.
     */
    private SmartDevice lastConnectedSmartDevice = null;
    private Commands mCurrentCommand = null;
    /**
     * The number of milliseconds executeCommand waits for a reply before cancelCommand runs. The
     * real-time-clock, deep-sleep and gyro steps pass 0 instead, so they arm no timeout at all.
     */
    private int defaultCommandTimeout = 1000;
    private ProgressDialog progressDialog = null;
    /**
     * True from the delayed start in openCommandDialog until the run reaches idle or the user
     * presses Cancel on the failure dialog. While it is false, onCommandData ignores replies, and
     * cancelCommand disconnects instead of marking a row.
     */
    private boolean isConfigurationRunning = false;
    private Commands lastCommandExecuted = null;
    /**
     * Maps each step to its row in the command list, so a reply can set that row's status.
     * openCommandDialog refills this map and the list together, so both hold the same row objects.
     */
    private HashMap<processStepInstallationCommand, InstallationCommandDataModel> installationCommandDataModelKeyList = new HashMap<processStepInstallationCommand, InstallationCommandDataModel>();
    private List<InstallationCommandDataModel> installationCommandDataModelList = new ArrayList<InstallationCommandDataModel>();
    private ListView installationCommandList = null;
    private Dialog installationCommandDialog;
    private InstallationCommandListAdapter instllationCommandListAdapter;
    /**
     * Cleared when the finished run finds a row marked Failed. It is set back to true only by the
     * Retry button of the failure dialog.
     */
    private boolean isConfigurationExecutedCompletely = true;
    private MessageListAdapter messageListAdapter;
    private Dialog scanDialog;
    private ListView messageList;

    //Firmware Version
    private static final float SMARTBEACON2G_FIRMWARE_VERSION = 1.38f;
    /**
     * These are minimum firmware numbers per device type, compared as floats in the
     * isSupportedFirmware checks. For example, firmware "2.25" on SollatekDevicesFFA passes the
     * 2.23 bar, while "2.2" does not.
     */
    private static final float SMARTTAG2G_FIRMWARE_VERSION = 1.38f;
    private static final float SMARTVISION2G_FIRMWARE_VERSION = 2.2f;
    private static final float SOLLATEKDEVICESFFA_FIRMWARE_VERSION = 2.23f;

    /**
     * The store whose coolers are shown. It stays 0 until onCreate reads the extra, and every
     * cooler query on this screen filters on it.
     */
    private int storeId = 0;
    private String assetSerial = "";
    /**
     * The outlet code of the loaded store, which the setOutletCode step writes to the device. It
     * stays empty if no store row loaded, and an empty code sends that step to the failure path.
     */
    private String StoreOutletCode = "";
    /**
     * The upper-case MAC derived from a scanned device serial. While it is non-empty,
     * onDeviceFound connects only to the device with that address. It is cleared when the scan
     * ends without a find, or when the MAC is not in the unassigned table.
     */
    private String scanMacAddress = "";

    private Language language = null;
    private LeDeviceListAdapter mLeDeviceListAdapter;

    /**
     * Builds the screen, stops UploadDataService, and creates the device manager, the scanner and
     * the command Handler before reading the extras. The order matters because both extras paths
     * query the database and may open the association dialog that uses these objects. With no
     * extras, storeId stays 0 and the list stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        language = Language.getInstance(this, LanguageUtils.getLanguageFile());
        setTitle(R.string.app_name_title);
        setContentView(R.layout.activity_store_details);
        // Stops the background upload service while this screen is used; nothing in this activity
        // starts it again.
        getApplicationContext().stopService(new Intent(getApplicationContext(), UploadDataService.class));

         storeName = (TextView) this.findViewById(R.id.store_name);
         storeCode = (TextView) this.findViewById(R.id.store_code);
         storeAddress = (TextView) this.findViewById(R.id.store_address);
         assetSerialTxt  = (EditText) this.findViewById(R.id.assestSerialTxt);
         coolerListView = (ListView) this.findViewById(R.id.coolerListView);

        // The manager reports connections, disconnections and command replies back to this
        // activity through the SmartDeviceCallback methods below.
        connectionManager = new SmartDeviceManager(this, this);
        mScanner = new BluetoothLeScanner("StoreDetailsActivity", this, getApplicationContext(), false, SPreferences.getIsLimitLocation(getApplicationContext()));
        mHandlerSetCommand = new Handler(getMainLooper());
        messageListAdapter = new MessageListAdapter(Common.getLogList(), this);
        Common.setMessageListAdapter(messageListAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait..");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            storeId = extras.getInt(KEY_STOREID);
            boolean isManual  = extras.getBoolean(KEY_IS_MANUAL);
            // Manual entry only lists the store. The scanned path fills in the serial, puts the
            // cursor after it and opens the association flow straight away.
            if(isManual) {
                getStoreDetail(storeId);
            }
            else {
                assetSerial = extras.getString(KEY_ASSET_SERIAL_NUMBER);
                assetSerialTxt.setText(assetSerial);
                // The cursor index is 0 for an empty or null serial, and the serial's length
                // otherwise; for example, 8 for "AB123456".
                assetSerialTxt.setSelection(TextUtils.isEmpty(assetSerial) ? 0 :assetSerial.length());
                showAssociationDialog();
            }

        }
    }


    /**
     * Removes every queued callback first, so no step, command or timeout runs against a manager
     * that is being torn down. It then releases the device manager and stops the scanner. Both
     * fields are set to null, so the null checks in later callbacks skip them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandlerSetCommand != null) {
            mHandlerSetCommand.removeCallbacksAndMessages(null);
        }

        if (connectionManager != null) {
            connectionManager.onDestroy();
            connectionManager = null;
        }
        if (mScanner != null) {
            mScanner.stopScanDevice();
            mScanner.onDestroy();
            mScanner = null;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }

    }

    /**
     * This button handler searches for the typed serial, trimmed, or asks for one when the field
     * is empty. Any exception from the search is only logged, not shown to the user.
     */
    public void handleGet(View view) {

        try {
            if(TextUtils.isEmpty(assetSerialTxt.getText()))  {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Enter Serial Number");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
            else {
                String assetSerialValue = assetSerialTxt.getText().toString();
                searchAsset(assetSerialValue.trim());
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }


    }

    /**
     * Empties the serial field and reloads every cooler of the current store.
     */
    public void handleClear(View view) {
        assetSerialTxt.setText("");
        getStoreDetail(storeId);
    }

    /**
     * Reloads the full cooler list of the current store. The hub association success paths call
     * it.
     */
    public void updateScreen() {
        getStoreDetail(storeId);
    }

    /**
     * Looks for the serial among this store's coolers: first as an exact CoolerId, then as a
     * substring of TechnicalId. The first match's store is then shown. Example: typing "1234"
     * matches TechnicalId "X-1234-Y" only if no cooler has CoolerId exactly "1234". With no match
     * in either query, it shows "No Cooler found".
     */
    private void searchAsset(String assetSerial) {
        try {
            SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
            String whereClause = " StoreId = ? AND CoolerId = ? ";
            List<SqLiteCoolerModel> smSmartCoolerList = sqLiteCoolerModel.list(this, 0, whereClause, new String[]{String.valueOf(storeId), assetSerial});
            if (smSmartCoolerList.size() > 0) {
                SqLiteCoolerModel sqLiteCoolerModel1 = smSmartCoolerList.get(0);
                // storeId is reassigned from the row, but because the query filters on storeId the
                // value does not change.
                storeId = sqLiteCoolerModel1.getStoreId();
                getStoreDetailByCoolerId(assetSerial,sqLiteCoolerModel1.getStoreId());
            } else {
                // The '%' wrappers make LIKE match the text anywhere inside TechnicalId.
                List<SqLiteCoolerModel> smSmartCoolerList1 = sqLiteCoolerModel.list(this, 0, " StoreId = ? AND TechnicalId LIKE ? ", new String[]{String.valueOf(storeId), "%" + assetSerial + "%"});
                if (smSmartCoolerList1.size() > 0) {
                    SqLiteCoolerModel sqLiteCoolerModel1 = smSmartCoolerList1.get(0);
                    storeId = sqLiteCoolerModel1.getStoreId();
                    getStoreDetailByCoolerId(assetSerial, sqLiteCoolerModel1.getStoreId());
                }
                else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Info");
                    alertDialog.setMessage("No Cooler found");
                    alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * Fills the store header from the store table, then lists only the coolers whose CoolerId
     * contains coolerId. When the serial matched through TechnicalId instead, this CoolerId filter
     * may list no rows. Each list gets a new CoolerListAdapter that shares connectionManager with
     * this activity.
     */
    public void getStoreDetailByCoolerId(String coolerId , int storeId) {
        SqLiteStoreModel sqLiteStoreModel = new SqLiteStoreModel();
        List<SqLiteStoreModel> smStoreModelList = sqLiteStoreModel.load(getApplicationContext(), storeId);
        if (smStoreModelList.size() > 0) {
            sqLiteStoreModel = smStoreModelList.get(0);
            StoreOutletCode = sqLiteStoreModel.getStoreOutletCode();
            storeCode.setText(StoreOutletCode);
            storeName.setText(sqLiteStoreModel.getStoreName());
            storeAddress.setText(sqLiteStoreModel.getAddress());
        }
        SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
        String whereClause = " StoreId = ? AND CoolerId LIKE ? ";
        List<SqLiteCoolerModel> smCoolerlList = sqLiteCoolerModel.list(getApplicationContext(), 0, whereClause, new String[]{String.valueOf(storeId), "%" + coolerId + "%"});
        coolerListAdapter = new CoolerListAdapter(smCoolerlList, getApplicationContext(), this, connectionManager);
        coolerListView.setAdapter(coolerListAdapter);

    }

    /**
     * Fills the header the same way as getStoreDetailByCoolerId, then lists every cooler of the
     * store. The cooler query uses the id read back from the loaded store row, not the argument.
     */
    public void getStoreDetail (int storeId) {
        SqLiteStoreModel sqLiteStoreModel = new SqLiteStoreModel();
        List<SqLiteStoreModel> smStoreModelList = sqLiteStoreModel.load(getApplicationContext(),storeId);
        if (smStoreModelList.size()>0) {
            sqLiteStoreModel = smStoreModelList.get(0);
            StoreOutletCode = sqLiteStoreModel.getStoreOutletCode();
            storeCode.setText(StoreOutletCode);
            storeName.setText(sqLiteStoreModel.getStoreName());
            storeAddress.setText(sqLiteStoreModel.getAddress());
        }
        SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
        String whereClause = "StoreId = ?";
        List<SqLiteCoolerModel> smCoolerlList = sqLiteCoolerModel.list(getApplicationContext(), 0,whereClause, new String[]{Integer.toString(sqLiteStoreModel.getStoreId())});
        coolerListAdapter = new CoolerListAdapter(smCoolerlList, getApplicationContext(), this,connectionManager);
        coolerListView.setAdapter(coolerListAdapter);

    }


    /**
     * Opens the barcode scanner for the asset serial. The result comes back in onActivityResult
     * under request code 5.
     */
    public void handleScanner(View v) {
        scanBarcode(SCANNER_ASSEST_SERIAL_RESULT);
    }

    /**
     * Starts the CaptureActivity scanner with a frame sized from the screen, or shows a toast when
     * no activity answers the intent. Example: a 1080 x 2160 px screen gives 1080 / 1.5 = 720 and
     * 2160 / 2.1 = 1028 after the int cast. The request code decides which branch of
     * onActivityResult handles the scanned text.
     */
    private void scanBarcode(int requestCode) {
        int WidthSize = getResources().getDisplayMetrics().widthPixels;
        WidthSize = (int) (WidthSize / 1.5F);

        int HeightSize = getResources().getDisplayMetrics().heightPixels;
        HeightSize = (int) (HeightSize / 2.1F);

        Intent intent = new Intent(this, CaptureActivity.class);
        intent.setAction("eu.michalu.SCAN");
        boolean isIntentAvailable = isIntentAvailable(this, intent);
        if (isIntentAvailable) {

            intent.putExtra("SCAN_MODE", "BARCODES_QR_CODE_MODE");
            intent.putExtra("SCAN_WIDTH", HeightSize);
            intent.putExtra("SCAN_HEIGHT", WidthSize);
            intent.putExtra("PROMPT_MESSAGE", "Place a Barcode or QR inside rectangle to scan it");
            intent.putExtra("RESULT_DISPLAY_DURATION_MS", 0L);
            intent.putExtra("CHARACTER_SET", StandardCharsets.UTF_8.displayName());
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, "Scanner is not available.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the package manager for activities that match the intent under MATCH_DEFAULT_ONLY, and
     * reports whether at least one exists. It is static, so it needs only a Context.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        @SuppressLint("WrongConstant") List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Both kinds of scan return their text in the SCAN_RESULT extra. A scan that did not end with
     * RESULT_OK changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String contents = "";
        switch (requestCode) {
            case SCANNER_ASSEST_SERIAL_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // A scanned serial fills the field and then runs the same search and
                        // association dialog as a typed serial. An empty scan shows the no-cooler
                        // message instead.
                        contents = data.getStringExtra("SCAN_RESULT");
                        assetSerialTxt.setText(contents);
                        assetSerialTxt.setSelection(contents.length());
                        if(TextUtils.isEmpty(assetSerialTxt.getText()))  {
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Info");
                            alertDialog.setMessage("No Cooler found");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                        }
                        else {
                            String assetSerialValue = assetSerialTxt.getText().toString();
                            searchAsset(assetSerialValue.trim());
                            showAssociationDialog();
                        }

                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG,e);
                    }
                }
                break;
            case SCANNER_DEVICE_MAC_ADDRESS:
                try {
                    if (resultCode == RESULT_OK) {
                        // The device barcode must parse as a decimal long. Utils turns that number
                        // into a MAC, which is formatted and upper-cased so it can be compared
                        // with scan results in onDeviceFound. If the parse or the conversion
                        // fails, scanMacAddress keeps its old value and the user sees "Not valid
                        // BT SN.".
                        contents = data.getStringExtra("SCAN_RESULT");
                        try {
                            Long testValue = Long.parseLong(contents);
                            MyBugfender.Log.e(TAG, "contents => " + contents + " testValue => " + testValue);
                            scanMacAddress = Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(contents))).toUpperCase();
                            MyBugfender.Log.e(TAG, "scanMacAddress => " + scanMacAddress);
                        } catch (Exception ex) {
                            MyBugfender.Log.e(TAG, ex);
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Info");
                            alertDialog.setMessage("Not valid BT SN.");
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.show();
                        }
                    }
                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
                break;
        }
    }

    /**
     * Called when the two-minute scan ends. If nothing matched, it clears the scanned MAC, stops
     * the adapter's scan dialog, closes this activity's scan dialog and tells the user. After a
     * match it does nothing.
     */
    @Override
    public void onScanFinished(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, Context context, boolean EnableWellington) {

        MyBugfender.Log.e(TAG, "isDeviceFound => " + isDeviceFound);

        if (!isDeviceFound) {
            scanMacAddress = "";
            if (coolerListAdapter != null) {
                coolerListAdapter.dismissDialogStopScan();
            }

            if (scanDialog != null && scanDialog.isShowing()) {
                scanDialog.dismiss();
            }
            // Goes through the shared showAlertDialog, so a repeated finish updates the same
            // window rather than stacking dialogs.
            showAlertDialog("Device not found in scanning after 2 min.");

        }

    }

    /**
     * Runs once for each scanned device and moves its work onto the UI thread, because it touches
     * dialogs and adapters. It tries to auto-connect only after a device barcode was scanned. The
     * MAC must exist in the unassigned-device table, and the device whose address equals it,
     * ignoring case, is then taken. Hubs are associated without connecting; other types go through
     * connect and then onConnect. The shared list adapter is refreshed on every call.
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore mDeviceStore, SmartDevice smartDevice, Context context, boolean EnableWellington, SmartDeviceModel smartDeviceModel) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(scanMacAddress)) {
                        Log.e(TAG, "run: onDeviceFound " + smartDevice.getAddress() + " scanMacAddress " + scanMacAddress);
                        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
                        // The table check runs before the address comparison. A MAC missing from
                        // the unassigned table therefore stops the scan on the first device
                        // reported, whatever that device's address.
                        long count = sqLiteUnassignedDeviceModel.count(StoreDetailsActivity.this, " MacAddress = ? ", new String[]{scanMacAddress});
                        Log.e(TAG, "run: count => " + count);
                        if (count <= 0) {
                            isDeviceFound = true;
                            if (scanDialog != null && scanDialog.isShowing()) {
                                scanDialog.dismiss();
                            }
                            if (mScanner != null) {
                                mScanner.stopScanDevice();
                            }
                            if (coolerListAdapter != null) {
                                coolerListAdapter.dismissDialogStopScan();
                            }
                            // The MAC is cleared after this message, so a new barcode scan is
                            // needed before auto-connect works again.
                            showAlertDialog("Device not available for association");
                            scanMacAddress  = "";
                            return;
                        }

                        // The comparison ignores case because scanMacAddress was upper-cased,
                        // while the device address format comes from the library.
                        if (smartDevice.getAddress().equalsIgnoreCase(scanMacAddress)) {
                            isDeviceFound = true;

                            try {
                                if (Utils.progressDialog != null && !Utils.progressDialog.isShowing()) {
                                    Utils.progressDialog.show();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // All three SmartHub generations skip connection and configuration.
                            // The scan stops and the association is created straight from the
                            // advertised device.
                            if (smartDevice.getDeviceType() == SmartDeviceType.SmartHub || smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub || smartDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
                                if (mScanner != null) {
                                    mScanner.stopScanDevice();
                                }

                                try {
                                    if (scanDialog != null && scanDialog.isShowing()) {
                                        scanDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                createSmartHubAssociation(smartDevice, Utils.CoolerSerial);

                            } else {
                                connect(smartDevice);
                            }
                        }
                    }
                    // Runs for every device found, matched or not, so the scan dialog's list keeps
                    // following the device store.
                    if (Common.mLeDeviceListAdapter != null && mDeviceStore != null) {
                        Common.mLeDeviceListAdapter.updateArrayListData(mDeviceStore.getDeviceList());
                    }

                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                }
            }
        });

    }


    /**
     * The configuration built in onConnect from the device type's JSON, plus this device's own
     * iBeacon and Eddystone values. Every step builder reads it, so it must be set before
     * openCommandDialog starts the run.
     */
    private SmartDeviceDefaultConfiguration smartDeviceDefaultConfiguration;

    /**
     * Advances the state machine by one step, then either posts executeCurrentStepSetCommands or,
     * at idle, finishes the run. Example for a SmartVision: start, heartbeat, advertisement
     * frequency, TX power, the nine Eddystone steps, real-time clock, disable deep sleep, gyro
     * calibration, idle. Beacons skip the heartbeat step, and hubs skip the TX power step. These
     * choices mirror the rows openCommandDialog adds, so every executed step has a row to mark.
     */
    private Runnable nextStepSetCommands = new Runnable() {
        @Override
        public void run() {
            try {
                InstallationCommandDataModel installationCommandDataModel = new InstallationCommandDataModel();
                switch (currentStepSetCommand) {
                    case start:
                        if (lastConnectedSmartDevice != null) {
                            if (lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SmartBeacon || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartBeacon || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.ThirdPartyBeacon) {
                                currentStepSetCommand = processStepInstallationCommand.setAdvertisementFrequency;
                            } else {
                                currentStepSetCommand = processStepInstallationCommand.setHeartbeatInteral;
                            }
                        }
                        break;
                    case setHeartbeatInteral:
                        currentStepSetCommand = processStepInstallationCommand.setAdvertisementFrequency;
                        break;
                    case setAdvertisementFrequency:
                        if (lastConnectedSmartDevice != null) {
                            if (lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SmartHub || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
                                currentStepSetCommand = processStepInstallationCommand.eddyStoneFrameTypeCommand;
                            } else {
                                currentStepSetCommand = processStepInstallationCommand.setGlobalTXPower;
                            }
                        }
                        break;
                    case setGlobalTXPower:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneFrameTypeCommand;
                        break;
                    case eddyStoneFrameTypeCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneIbeaconUUIDCommand;
                        break;
                    case eddyStoneIbeaconUUIDCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneIbeaconMajorMinorCommand;
                        break;
                    case eddyStoneIbeaconMajorMinorCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneIbeaconBroadcastCommand;
                        break;
                    case eddyStoneIbeaconBroadcastCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneUidCommand;
                        break;
                    case eddyStoneUidCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneUidBroadcastCommand;
                        break;
                    case eddyStoneUidBroadcastCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneUrlCommand;
                        break;
                    case eddyStoneUrlCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneUrlBroadcastCommand;
                        break;
                    case eddyStoneUrlBroadcastCommand:
                        currentStepSetCommand = processStepInstallationCommand.eddyStoneTlmBroadcastCommand;
                        break;
                    case eddyStoneTlmBroadcastCommand:
                        currentStepSetCommand = processStepInstallationCommand.setRealTimeClock;
                        break;
                    // Only SollatekDevicesFFA at firmware 2.23 or higher goes through the three
                    // association-parameter steps. For other devices, deep-sleep support decides
                    // between disabling deep sleep and ending the run.
                    case setRealTimeClock:
                        if (lastConnectedSmartDevice != null) {
                            if (isSupportedFirmwareAssociationPara(lastConnectedSmartDevice.getDeviceType(), connectionManager.getFirmwareNumber())) {
                                currentStepSetCommand = processStepInstallationCommand.setOutletCode;
                            } else if (isSupportDeepSleep()) {
                                currentStepSetCommand = processStepInstallationCommand.disableDeepSleep;
                            } else {
                                currentStepSetCommand = processStepInstallationCommand.idle;
                            }
                        }
                        break;
                    case setOutletCode:
                        currentStepSetCommand = processStepInstallationCommand.setScannedCoolerSN;
                        break;
                    case setScannedCoolerSN:
                        currentStepSetCommand = processStepInstallationCommand.setAssociateStatusWithTime;
                        break;
                    case setAssociateStatusWithTime:
                        // Only FFA devices reach this step. isSupportDeepSleep excludes
                        // SollatekDevicesFFA, so for them the run goes straight to idle.
                        if (isSupportDeepSleep()) {
                            currentStepSetCommand = processStepInstallationCommand.disableDeepSleep;
                        } else {
                            currentStepSetCommand = processStepInstallationCommand.idle;
                        }
                        break;
                    // Only the two SmartVision types continue to gyro calibration.
                    case disableDeepSleep:
                        if (isSupportVision()) {
                            currentStepSetCommand = processStepInstallationCommand.setCalibrateGyro;
                        } else {
                            currentStepSetCommand = processStepInstallationCommand.idle;
                        }
                        break;
                    case setCalibrateGyro:
                        currentStepSetCommand = processStepInstallationCommand.idle;
                        break;
                    default:
                        break;
                }


                // The run ends only at idle with a device set. The pending execute runnable is
                // removed so that no further step fires after the end.
                if (currentStepSetCommand == processStepInstallationCommand.idle && lastConnectedSmartDevice != null) {
                    isConfigurationRunning = false;
                    mHandlerSetCommand.removeCallbacks(executeCurrentStepSetCommands);


                    // Any row marked Failed during the run blocks the association. Rows still
                    // marked Waiting do not block it.
                    for (int i = 0; i < installationCommandDataModelList.size(); i++) {
                        if (installationCommandDataModelList.get(i).getCommandStatus().equals("Failed")) {
                            isConfigurationExecutedCompletely = false;
                            break;
                        }
                    }

                    if (isConfigurationExecutedCompletely) {

                        // For SmartVision types, the association call waits until the user presses
                        // OK on the door-close prompt. That prompt cannot be cancelled, so OK is
                        // the only way forward.
                        if (isSupportVision()) {
                            AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setTitle("Info");
                            alertDialog.setMessage("Gyroscope has to be calibrated \n Please close the door and press on OK \n Note: Device will not be available in scanning for 1 minute");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    CreateAssociation(lastConnectedSmartDevice, Utils.CoolerSerial, DeviceTypeName, false);
                                }
                            });
                            alertDialog.show();
                        } else {
                            CreateAssociation(lastConnectedSmartDevice, Utils.CoolerSerial, DeviceTypeName, false);
                        }
                    } else {
                        // On failure the user has two choices. Retry reconnects to the same
                        // device, so onConnect rebuilds the list and reruns every step from start.
                        // Cancel closes the list and leaves the association undone.
                        AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Device configuration failed \nNote: Make sure Smart Device is not in Deep sleep - Do a Door Close and Open for device to advertise for 30 seconds");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (installationCommandDialog != null && installationCommandDialog.isShowing()) {
                                        installationCommandDialog.dismiss();
                                    }

                                    // Reset here because the end-of-run check only ever clears
                                    // this flag.
                                    isConfigurationExecutedCompletely = true;
                                    try {
                                        if (Utils.progressDialog != null && !Utils.progressDialog.isShowing()) {
                                            Utils.progressDialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    connectionManager.connect(lastConnectedSmartDevice);
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }


                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (installationCommandDialog != null && installationCommandDialog.isShowing()) {
                                        installationCommandDialog.dismiss();
                                    }
                                    isConfigurationRunning = false;
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }


                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                } else {
                    // Records the step whose reply is awaited before posting its execution, so a
                    // late reply or a timeout is booked to this step.
                    currentStepSetCommandDetail = currentStepSetCommand;
                    mHandlerSetCommand.post(executeCurrentStepSetCommands);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }


    };

    /**
     * Sends the command for the current step. Builders that need bytes from the configuration post
     * executeCommand 100 ms later. The clock, deep-sleep and gyro steps call executeCommand at
     * once, with no timeout. start just hands control back to nextStepSetCommands, and idle or
     * unlisted steps do nothing. The next advance comes from onCommandData, not from here.
     */
    private Runnable executeCurrentStepSetCommands = new Runnable() {
        @Override
        public void run() {
            switch (currentStepSetCommand) {
                case start:
                    if (mHandlerSetCommand != null) {
                        mHandlerSetCommand.post(nextStepSetCommands);
                    }
                    break;
                case setHeartbeatInteral:
                    UpdateHeartbeatInteral();
                    break;
                case setAdvertisementFrequency:
                    UpdateAdvertisementFrequency();
                    break;
                case setGlobalTXPower:
                    UpdateGlobalTXPower();
                    break;
                case eddyStoneFrameTypeCommand:
                    updateEddystoneFrameType();
                    break;
                case eddyStoneIbeaconUUIDCommand:
                    updateEddystoneIbeaconUUID();
                    break;
                case eddyStoneIbeaconMajorMinorCommand:
                    updateEddystoneIbeaconMajorMinor();
                    break;
                case eddyStoneIbeaconBroadcastCommand:
                    // The first argument of updateEddystoneBroadcast picks the frame: 2 for
                    // iBeacon, 3 for UID, 4 for URL and 5 for TLM, matching that method's switch.
                    // 0x03 is the parameter id sent with each of them.
                    updateEddystoneBroadcast(2, 0x03);
                    break;
                case eddyStoneUidCommand:
                    updateEddystoneUid();
                    break;
                case eddyStoneUidBroadcastCommand:
                    updateEddystoneBroadcast(3, 0x03);
                    break;
                case eddyStoneUrlCommand:
                    updateEddystoneUrlCommand();
                    break;
                case eddyStoneUrlBroadcastCommand:
                    updateEddystoneBroadcast(4, 0x03);
                    break;
                case eddyStoneTlmBroadcastCommand:
                    updateEddystoneBroadcast(5, 0x03);
                    break;
                case setRealTimeClock:
                    // The UTC time bytes come from SmartDeviceUtils for the connected device. A
                    // timeout of 0 means no cancelCommand is armed, so this step ends only when a
                    // reply arrives.
                    executeCommand(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc(connectionManager.getDevice()), 0, false);
                    break;
                case setOutletCode:
                    setOutletCode();
                    break;
                case setScannedCoolerSN:
                    setScannedCoolerSN();
                    break;
                case setAssociateStatusWithTime:
                    setAssociateStatusWithTime();
                    break;
                case disableDeepSleep:
                    // Both this step and the gyro step send a one-byte payload and arm no timeout.
                    executeCommand(Commands.SET_DEEP_SLEEP, new byte[]{0x01}, 0, false);
                    break;
                case setCalibrateGyro:
                    executeCommand(Commands.READ_CALIBRATE_GYRO, new byte[]{0x00}, 0, false);
                    break;
                default:
                    break;
            }
        }
    };

    // Runs when a command times out or fails to build
    private Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
            // When a step builder threw, it set isShowFailMessage before posting this runnable.
            // That case disconnects and shows a dialog the user must dismiss with Ok.
            if (isShowFailMessage) {
                isShowFailMessage = false;
                if (connectionManager != null) {
                    connectionManager.disconnect(false);
                }
                AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Device configuration failed \nPlease try again.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
            // During a run, the in-flight step is marked Failed, but nextStepSetCommands is not
            // posted. The sequence therefore stays on that step and no association is attempted.
            // Outside a run, a timeout only disconnects.
            if (isConfigurationRunning) {
                updateExecuetionCommandStatus(currentStepSetCommandDetail, false);
            } else if (connectionManager != null) {
                connectionManager.disconnect(false);
            }
        }
    };

    /**
     * The payload is one byte of HealthInterval, plus one byte of EnvironmentEventInterval when
     * the device is SollatekDevicesFFA at firmware 2.23 or higher.
     * ByteArrayOutputStream.write(int) keeps only the low eight bits, so a value of 300 is sent as
     * 44. Unlike the Eddystone builders, this one sends without the 100 ms delay.
     */
    private void UpdateHeartbeatInteral() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(smartDeviceDefaultConfiguration.HealthInterval);
        if (isSupportedFirmwareEnvironmentEventInterval(lastConnectedSmartDevice.getDeviceType(), connectionManager.getFirmwareNumber())) {
            outputStream.write(smartDeviceDefaultConfiguration.EnvironmentEventInterval);
        }
        byte[] input = outputStream.toByteArray();
        executeCommand(Commands.SET_INTERVAL, input, defaultCommandTimeout, false);
    }

    /**
     * Sends AdvertisementFrequency as a two-byte little-endian short; for example, 1000 (0x03E8)
     * becomes E8 03. An IOException is only logged, and then no command is sent for the step.
     */
    private void UpdateAdvertisementFrequency() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ByteBuffer b = ByteBuffer.allocate(2);
            b.order(ByteOrder.LITTLE_ENDIAN);
            b.putShort(smartDeviceDefaultConfiguration.AdvertisementFrequency);
            outputStream.write(b.array());
            byte[] input = outputStream.toByteArray();
            executeCommand(Commands.SET_ADVERTISING_PERIOD, input, defaultCommandTimeout, false);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * The payload is three bytes: 1, 1, and GlobalTXPower cast to a byte. The byte order set on
     * the one-byte buffer has no effect on a single byte.
     */
    private void UpdateGlobalTXPower() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(1);
            outputStream.write(1);
            ByteBuffer b = ByteBuffer.allocate(1);
            b.order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) smartDeviceDefaultConfiguration.GlobalTXPower);
            outputStream.write(b.array());
            byte[] input = outputStream.toByteArray();
            executeCommand(Commands.SET_GLOBAL_TX_POWER, input, defaultCommandTimeout, false);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * Packs the configured URL into a fixed 19-byte SET_EDDYSTONE payload. Bytes 0 and 1 are frame
     * type 4 and parameter 1, and byte 2 is the index of the scheme prefix found in
     * Utils.urlSchemePrefix. Then come the URL text, an optional domain-code byte, and the text
     * that followed the domain. Unused tail bytes stay 0.
     */
    private void updateEddystoneUrlCommand() {
        try {

            byte data[] = new byte[19];
            data[0] = 0x04;
            data[1] = 0x01;
            byte schemeByte = 0;
            int domainByte = -1;
            String extra = "";

            String url = smartDeviceDefaultConfiguration.URLstring;
            // Every prefix found is stripped, and because the loop does not stop, the highest
            // matching index sets the scheme byte. With no match, the scheme byte stays 0.
            for (int h = 0; h < Utils.urlSchemePrefix.length; h++) {
                if (url.indexOf(Utils.urlSchemePrefix[h]) > -1) {


                    schemeByte = (byte) h;
                    url = url.replace(Utils.urlSchemePrefix[h], "");
                }
            }

            // The first domain code found in Utils.urlDomainCode splits the URL. Text before it
            // stays in url, text after it goes to extra, and its index becomes domainByte.
            // Example: with a code ".x" at index 2, "site.x/p" gives url "site", extra "/p" and
            // domainByte 2.
            for (int h = 0; h < Utils.urlDomainCode.length; h++) {
                int index = url.indexOf(Utils.urlDomainCode[h]);
                if (index > -1) {
                    domainByte = h;
                    extra = url.substring(
                            index + Utils.urlDomainCode[h].length(), url.length());
                    url = url.substring(0, index);
                    break;
                }

            }

            data[2] = schemeByte;
            String newURL = url;
            if (newURL.indexOf("links.example") > -1) {
                if (newURL.indexOf('/') > -1) {
                    String serialNumber = newURL.substring(newURL.indexOf('/') + 1);
                    if (!serialNumber.equalsIgnoreCase("")) {
                        String mModifiedUrl = String.valueOf(serialNumber.trim());
                        newURL = url.replace(serialNumber, mModifiedUrl);
                    }
                }
            }
            byte[] arrayrealtiveurl = newURL.getBytes();
            int arrayrealtiveurllength = arrayrealtiveurl.length;
            // The body is cut to 16 bytes (19 minus the 3 header bytes), or to 15 with a domain
            // code, so the code stays inside the frame.
            if (arrayrealtiveurllength > ((data.length - 3))) {
                //It means we cannot fit the entire URL, hence truncating
                arrayrealtiveurllength = ((data.length - 3));
            }
            // Example: a 20-byte body with a domain found copies bytes into indexes 3 to 17 and
            // puts the code at index 18. That leaves no room for extra.
            if (domainByte > -1 && arrayrealtiveurllength > data.length - 4) {
                arrayrealtiveurllength = data.length - 4;
            }
            System.arraycopy(arrayrealtiveurl, 0, data, 3, arrayrealtiveurllength);

            if (domainByte > -1) {
                // This condition holds whenever extra is non-empty or domainByte is not 0. Only
                // domain index 0 with nothing after it is written as 0x07 instead.
                if ((!extra.isEmpty() && !extra.equalsIgnoreCase("")) || (extra.length() != 0) || (domainByte != 0)) {
                    data[arrayrealtiveurllength + 3] = (byte) domainByte;
                } else {
                    data[arrayrealtiveurllength + 3] = 0x07;
                }
            }
            // The three tests all reduce to extra being non-empty, and extra is only set when a
            // domain code was found. It is copied right after the domain byte and cut to what
            // still fits in 19 bytes. Example: 10 body bytes and a 7-byte extra would need 21
            // bytes, so only 19 - 14 = 5 bytes of extra are copied.
            if (!(extra.isEmpty()) || !(extra.equalsIgnoreCase(""))
                    || (extra.length() > 0)) {
                if (newURL.indexOf("links.example") > -1) {
                    extra = String.valueOf(extra);
                }
                byte[] arrayextra = extra.getBytes();
                int arrayextralength = arrayextra.length;
                if ((arrayextralength + 4 + arrayrealtiveurllength) > data.length) {
                    //it means it cannot fit the entire URL. Hence truncate the
                    //last characters to avoid bufferoverflow exceptions
                    arrayextralength = (data.length - (4 + arrayrealtiveurllength));
                }
                System.arraycopy(arrayextra, 0, data, arrayrealtiveurllength + 4, arrayextralength);
            }
            mHandlerSetCommand.postDelayed(new Runnable() {
                public void run() {
                    executeCommand(Commands.SET_EDDYSTONE, data, defaultCommandTimeout, false);
                }
            }, 100);

        } catch (Exception e) {
            // Any failure while building the payload, such as a null URLstring, ends in
            // cancelCommand with the failure dialog and a disconnect.
            MyBugfender.Log.e(TAG,e);
            isShowFailMessage = true;
            mHandlerSetCommand.post(cancelCommand);
        }
    }

    /**
     * Builds the UID frame payload: frame type 3 and parameter 1, then 10 namespace bytes at
     * indexes 2 to 11 and 6 instance bytes at indexes 12 to 17. Both come from hex strings with
     * the dashes removed, and byte 18 stays 0. Arrays.copyOf pads short input with zeros and cuts
     * long input, so a 12-byte namespace loses its last 2 bytes.
     */
    private void updateEddystoneUid() {
        try {

            String uid = smartDeviceDefaultConfiguration.UIDNameSpace;
            uid = uid.replace("-", "");
            String uidinstance = smartDeviceDefaultConfiguration.UIDInstanceId;

            uidinstance = uidinstance.replace("-", "");
            byte data[] = new byte[19];
            data[0] = 0x03;
            data[1] = 0x01;
            byte[] arrayuid = Utils.hexToBytes(uid);
            byte[] arraynewuid = Arrays.copyOf(arrayuid, 10); // truncated or padded to 10 bytes
            byte[] arrayuidinstance = Utils.hexToBytes(uidinstance);
            byte[] arraynewinstance = Arrays.copyOf(arrayuidinstance, 6); // truncated or padded to 6 bytes
            System.arraycopy(arraynewuid, 0, data, 2, arraynewuid.length);
            System.arraycopy(arraynewinstance, 0, data, 2 + arraynewuid.length,
                    arraynewinstance.length);
            mHandlerSetCommand.postDelayed(new Runnable() {
                public void run() {
                    executeCommand(Commands.SET_EDDYSTONE, data, defaultCommandTimeout, false);
                }
            }, 100);

        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
            isShowFailMessage = true;
            mHandlerSetCommand.post(cancelCommand);
        }
    }

    /**
     * Builds an 8-byte payload: frame type, parameter id, the normal TX power byte, the normal
     * interval as a little-endian short, the energy-saving TX power byte, and the energy-saving
     * interval as a little-endian short. The frame type picks which configuration fields are read.
     * A type outside 2 to 5 sends zeros for all four values. Example: an interval of 1000 becomes
     * the bytes E8 03.
     */
    @SuppressLint("NewApi")
    private void updateEddystoneBroadcast(int broadcastType, int parameterID) {

        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(broadcastType);
            outputStream.write(parameterID);

            int advertisedTransmitPower = 0;
            short advertisingInterval = 0;
            int EnergySavingTXPower = 0;
            short EnergySavingAdvertisingInterval = 0;
            switch (broadcastType) {
                case 2: //eddystone iBeacon
                    advertisedTransmitPower = smartDeviceDefaultConfiguration.IBeaconTXPower;
                    advertisingInterval = smartDeviceDefaultConfiguration.IBeaconAdvertisementInterval;
                    EnergySavingTXPower = smartDeviceDefaultConfiguration.IBeaconEnergySavingTXPower;
                    EnergySavingAdvertisingInterval = smartDeviceDefaultConfiguration.IBeaconEnergySavingAdvertiseInterval;
                    break;
                case 3: //eddystone UID
                    advertisedTransmitPower = smartDeviceDefaultConfiguration.EddyStoneUIDTXPower;
                    advertisingInterval = smartDeviceDefaultConfiguration.EddyStoneUIDAdvertisementInterval;
                    EnergySavingTXPower = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingTXPower;
                    EnergySavingAdvertisingInterval = smartDeviceDefaultConfiguration.EddyStoneUIDEnergySavingAdvertiseInterval;
                    break;
                case 4: //eddystone URL
                    advertisedTransmitPower = smartDeviceDefaultConfiguration.EddyStoneURLTXPower;
                    advertisingInterval = smartDeviceDefaultConfiguration.EddyStoneURLAdvertisementInterval;
                    EnergySavingTXPower = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingTXPower;
                    EnergySavingAdvertisingInterval = smartDeviceDefaultConfiguration.EddyStoneURLEnergySavingAdvertiseInterval;
                    break;
                case 5: //eddystone TLM
                    advertisedTransmitPower = smartDeviceDefaultConfiguration.EddyStoneTLMTXPower;
                    advertisingInterval = smartDeviceDefaultConfiguration.EddyStoneTLMAdvertisementInterval;
                    EnergySavingTXPower = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingTXPower;
                    EnergySavingAdvertisingInterval = smartDeviceDefaultConfiguration.EddyStoneTLMEnergySavingAdvertiseInterval;
                    break;

            }
            // Casting to byte keeps the low eight bits, so a negative TX power such as -8 goes out
            // as 0xF8.
            outputStream.write((byte) advertisedTransmitPower);
            ByteBuffer b = ByteBuffer.allocate(2);
            b.order(ByteOrder.LITTLE_ENDIAN);
            b.putShort(advertisingInterval);
            outputStream.write(b.array());
            outputStream.write((byte) EnergySavingTXPower);
            ByteBuffer bl = ByteBuffer.allocate(2);
            bl.order(ByteOrder.LITTLE_ENDIAN);
            bl.putShort(EnergySavingAdvertisingInterval);
            outputStream.write(bl.array());
            final byte[] input = outputStream.toByteArray();
            mHandlerSetCommand.postDelayed(new Runnable() {
                public void run() {
                    executeCommand(Commands.SET_EDDYSTONE, input, defaultCommandTimeout, false);
                }
            }, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
            isShowFailMessage = true;
            mHandlerSetCommand.post(cancelCommand);
        }
    }

    /**
     * The payload is 7 bytes: frame 2, parameter 2, major and minor as two little-endian bytes
     * each, and then the RSSI-at-one-meter byte. Example: a major of 300 is written as 2C 01.
     * Values above 65535 lose their upper bits.
     */
    private void updateEddystoneIbeaconMajorMinor(){
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(2); //broadcast type ibeacon
        outputStream.write(2); // parameter id major minor

        byte[] buffer = new byte[2];
        int value = smartDeviceDefaultConfiguration.MajorVersion;
        // Writes the low byte and then the high byte by hand, the same little-endian order the
        // ByteBuffer-based builders use.
        buffer[0] = (byte) (value & 0xff);
        buffer[1] = (byte) ((value >> 8) & 0xff);
        try {
            outputStream.write(buffer);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG,e);
        }
        byte[] bufferNew = new byte[2];
        int minorMetersValue = smartDeviceDefaultConfiguration.MinorVersion;
        bufferNew[0] = (byte) (minorMetersValue & 0xff);
        bufferNew[1] = (byte) ((minorMetersValue >> 8) & 0xff);
        try {
            outputStream.write(bufferNew);
        } catch (IOException e) {
            MyBugfender.Log.e(TAG,e);
        }
        //RSSI at 1 meter
        outputStream.write((byte) smartDeviceDefaultConfiguration.RSSIat1meter);
        final byte[] input = outputStream.toByteArray();
        mHandlerSetCommand.postDelayed(new Runnable() {
            public void run() {
                executeCommand(Commands.SET_EDDYSTONE, input, defaultCommandTimeout, false);
            }
        }, 100);
    }

    /**
     * Sends frame 2 and parameter 1, followed by the bytes that Utils.hexToBytes makes from the
     * UUID text with its dashes removed. If building the payload throws, for example on a null
     * UUID, the step ends in cancelCommand.
     */
    private void updateEddystoneIbeaconUUID() {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(2); // broadcast type ibeacon
            outputStream.write(1); //parameter id
            String inputValue = smartDeviceDefaultConfiguration.iBeaconUUID.toString().replace("-", "");
            outputStream.write(Utils.hexToBytes(inputValue));

            final byte[] input = outputStream.toByteArray();
            mHandlerSetCommand.postDelayed(new Runnable() {
                public void run() {
                    executeCommand(Commands.SET_EDDYSTONE, input, defaultCommandTimeout, false);
                }
            }, 100);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
            isShowFailMessage = true;
            mHandlerSetCommand.post(cancelCommand);
        }
    }

    /**
     * Sends 1 and 1, then four frame enable values for iBeacon, UID, URL and TLM, one byte each.
     * Devices that pass isSupportedFirmwareEnergySaving get four more energy-saving values, giving
     * 10 bytes in all instead of 6.
     */
    private void updateEddystoneFrameType() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(1); //command type active
        outputStream.write(1); //parameter match active
        outputStream.write(smartDeviceDefaultConfiguration.iBeaconframe);
        outputStream.write(smartDeviceDefaultConfiguration.UIDFrame);
        outputStream.write(smartDeviceDefaultConfiguration.URLframe);
        outputStream.write(smartDeviceDefaultConfiguration.TLMFrame);
        // The energy-saving values are appended only for the four types that have a firmware bar
        // in isSupportedFirmwareEnergySaving; every other type gets the 6-byte form.
        if (isSupportedFirmwareEnergySaving(lastConnectedSmartDevice.getDeviceType(), connectionManager.getFirmwareNumber())) {
            outputStream.write(smartDeviceDefaultConfiguration.iBeaconframeEnergySaving);
            outputStream.write(smartDeviceDefaultConfiguration.eddyStoneUIDenergySaving);
            outputStream.write(smartDeviceDefaultConfiguration.eddyStoneURLenergySaving);
            outputStream.write(smartDeviceDefaultConfiguration.eddyStoneTLMenergySaving);
        }
        final byte[] input = outputStream.toByteArray();

        mHandlerSetCommand.postDelayed(new Runnable() {
            public void run() {
                executeCommand(Commands.SET_EDDYSTONE, input, defaultCommandTimeout, false);
            }
        }, 100);
    }

    /**
     * Sends parameter id 2 followed by the outlet code's bytes, in the platform default charset,
     * as SET_ASSOSIATION_PARAMETERS. An empty outlet code, or an exception, falls through to the
     * failure path at the end, which disconnects and shows the failure dialog.
     */
    private void setOutletCode() {
        try {
            if (!TextUtils.isEmpty(StoreOutletCode)) {

                if (Utils.CoolerSerial.length() <= 18) {
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    outputStream.write(2); //Store Outlet Code
                    outputStream.write(StoreOutletCode.getBytes());
                    mHandlerSetCommand.postDelayed(new Runnable() {
                        public void run() {
                            executeCommand(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), defaultCommandTimeout, false);
                        }
                    }, 100);
                }
                return;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
        isShowFailMessage = true;
        mHandlerSetCommand.post(cancelCommand);
    }

    /**
     * Sends parameter id 3 followed by the bytes of Utils.CoolerSerial, the cooler picked in
     * showAssociationDialog. An empty serial goes to the same failure path as setOutletCode.
     */
    private void setScannedCoolerSN() {
        try {
            if (!TextUtils.isEmpty(Utils.CoolerSerial)) {

                if (Utils.CoolerSerial.length() <= 18) {
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    outputStream.write(3); // Scanned Cooler SN
                    outputStream.write(Utils.CoolerSerial.getBytes());
                    mHandlerSetCommand.postDelayed(new Runnable() {
                        public void run() {
                            executeCommand(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), defaultCommandTimeout, false);
                        }
                    }, 100);
                }
                return;

            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
        }
        isShowFailMessage = true;
        mHandlerSetCommand.post(cancelCommand);
    }

    /**
     * Sends 1 and 1, then the current Unix time in whole seconds as a four-byte little-endian int.
     * For example, 256 seconds would be written as 00 01 00 00.
     */
    private void setAssociateStatusWithTime() {
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(1); // Associate status
            outputStream.write(1);
            // Dividing the milliseconds by 1000 gives whole seconds, and the cast to int keeps the
            // low 32 bits.
            final int timevalue = (int) (System.currentTimeMillis() / 1000L);
            final ByteBuffer bytebuffer = ByteBuffer.allocate(4);
            bytebuffer.order(ByteOrder.LITTLE_ENDIAN);
            bytebuffer.putInt(timevalue);
            outputStream.write(bytebuffer.array());
            mHandlerSetCommand.postDelayed(new Runnable() {
                public void run() {
                    executeCommand(Commands.SET_ASSOSIATION_PARAMETERS, outputStream.toByteArray(), defaultCommandTimeout, false);
                }
            }, 100);

        } catch (Exception e) {
            MyBugfender.Log.e(TAG,e);
            isShowFailMessage = true;
            mHandlerSetCommand.post(cancelCommand);
        }
    }

    /**
     * Records the command, then on the Handler arms cancelCommand for timeout ms when that value
     * is positive, and sends the command through connectionManager. Posting even with a delay of 0
     * queues the send behind anything already on the Handler, which keeps the steps in order.
     * Because cancelCommand is a single shared runnable, the removeCallbacks call in onCommandData
     * disarms whichever timeout is pending.
     */
    private void executeCommand(final Commands command, final byte[] data, final Integer timeout, final boolean sendUpdate) {
        lastCommandExecuted = command;
        mHandlerSetCommand.postDelayed(new Runnable() {
            public void run() {
                mCurrentCommand = command;
                // A timeout of 0 skips cancelCommand entirely, so only a reply can end such a
                // step.
                if (timeout > 0) {
                    mHandlerSetCommand.postDelayed(cancelCommand, timeout);
                }
                if (sendUpdate) {
                    sendUpdate("Executing command:" + command.toString(), true);
                }

                if (connectionManager != null) {
                    connectionManager.sendCommand(command, data);
                }
            }
        }, 0);
    }

    /**
     * Decides what to do with a freshly connected device by reading the local tables. The
     * unassigned-device row found by MAC gives the type id, and the type table gives the display
     * name. Hubs are associated straight away with IsForSmartHub set to true. Other types are
     * either associated with no configuration, when the type's config string is empty, or get
     * smartDeviceDefaultConfiguration built and the command dialog opened. A missing row only logs
     * or shows a toast; a device not in the unassigned list stays connected and nothing more is
     * done.
     */
    @Override
    public void onConnect(SmartDevice device) {
        try {
            if (Utils.progressDialog != null && Utils.progressDialog.isShowing()) {
                Utils.progressDialog.dismiss();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            // Stored before any lookup, so the step machine, the firmware checks and Retry all use
            // this device.
            lastConnectedSmartDevice = device;
            SqLiteSmartDeviceTypeModel sqLiteSmartDeviceTypeModel = new SqLiteSmartDeviceTypeModel();
            SqLiteSmartDeviceTypeConfigModel sqLiteSmartDeviceTypeConfigModel = new SqLiteSmartDeviceTypeConfigModel();
            SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
            MyBugfender.Log.d(TAG,"Association MacAddress : "+device.getAddress());
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceModelList = sqLiteUnassignedDeviceModel.load(getApplicationContext(),"MacAddress = ?",new String[]{device.getAddress()});
            if (sqLiteUnassignedDeviceModelList.size() > 0) {
                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel1 = sqLiteUnassignedDeviceModelList.get(0);
                MyBugfender.Log.d(TAG, "Association SmartDeviceTypeId : " + sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId());
                List<SqLiteSmartDeviceTypeModel> sqLiteSmartDeviceTypeModelList = sqLiteSmartDeviceTypeModel.load(getApplicationContext(), "SmartDeviceTypeId = ?", new String[]{String.valueOf(sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId())});
                if (sqLiteSmartDeviceTypeModelList.size() > 0) {
                    DeviceTypeName = sqLiteSmartDeviceTypeModelList.get(0).getName();
                    // An empty type name falls back to the device type's toString.
                    if(TextUtils.isEmpty(DeviceTypeName))  {
                        DeviceTypeName = device.getDeviceType().toString();
                    }
                    if (lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SmartHub || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
                        isConfigurationRunning = false;
                        CreateAssociation(lastConnectedSmartDevice,Utils.CoolerSerial,DeviceTypeName,true);
                    } else {
                        MyBugfender.Log.d(TAG, "Association DeviceTypeConfig SmartDeviceTypeId : " + sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId());
                        List<SqLiteSmartDeviceTypeConfigModel> sqLiteSmartDeviceTypeConfigList = sqLiteSmartDeviceTypeConfigModel.load(getApplicationContext(), "SmartDeviceTypeId = ?", new String[]{String.valueOf(sqLiteUnassignedDeviceModel1.getSmartDeviceTypeId())});
                        if (sqLiteSmartDeviceTypeConfigList.size() > 0) {
                            // A type with an empty config string is associated at once, and no
                            // configuration commands are sent.
                            if(TextUtils.isEmpty(sqLiteSmartDeviceTypeConfigList.get(0).getSmartDeviceTypeConfig())) {
                                CreateAssociation(lastConnectedSmartDevice, Utils.CoolerSerial, DeviceTypeName,false);
                            }
                            else {
                                String smartDeviceTypeConfig = sqLiteSmartDeviceTypeConfigList.get(0).getSmartDeviceTypeConfig();
                                MyBugfender.Log.d(TAG, "SmartDeviceTypeConfig : " + smartDeviceTypeConfig);
                                // The per-device values from the unassigned row override the type
                                // defaults, so each device is written its own iBeacon and
                                // Eddystone identity.
                                JSONObject defaulConfiguration = new JSONObject(smartDeviceTypeConfig);
                                smartDeviceDefaultConfiguration = new SmartDeviceDefaultConfiguration(defaulConfiguration);
                                smartDeviceDefaultConfiguration.URLstring = sqLiteUnassignedDeviceModel1.getEddystoneURL();
                                smartDeviceDefaultConfiguration.UIDNameSpace = sqLiteUnassignedDeviceModel1.getEddystoneUid();
                                smartDeviceDefaultConfiguration.UIDInstanceId = sqLiteUnassignedDeviceModel1.getEddystoneNameSpace();
                                smartDeviceDefaultConfiguration.iBeaconUUID = sqLiteUnassignedDeviceModel1.getIBeaconUuid();
                                smartDeviceDefaultConfiguration.MajorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMajor();
                                smartDeviceDefaultConfiguration.MinorVersion = sqLiteUnassignedDeviceModel1.getIBeaconMinor();
                                if (lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SmartHub || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
                                    isConfigurationRunning = false;
                                    CreateAssociation(lastConnectedSmartDevice,Utils.CoolerSerial,DeviceTypeName,true);
                                } else {
                                    openCommandDialog();
                                }
                            }
                        } else {
                            MyBugfender.Log.d(TAG, "Device Configuration not available.");
                            // The toasts go through runOnUiThread in case this callback arrives
                            // off the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), language.get("DeviceConfigurationNotAvailable", "Device Configuration not available."), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                } else {

                    MyBugfender.Log.d(TAG, getString(R.string.smart_device_type_not_available));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.smart_device_type_not_available), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                MyBugfender.Log.d(TAG, "Device Not Found In Unassigned Device List.");
            }
        }
        catch (Exception e){
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * On the UI thread, builds the full-screen list of commands for the connected device. There is
     * one Waiting row for each step the state machine will visit, keyed by step so that replies
     * can update them. 500 ms after the list is shown, the run starts at start with
     * isConfigurationRunning set. The cancel link stops the scanner and closes the list without
     * touching the step Handler.
     */
    private void openCommandDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {


                        // Both collections are cleared on every open, so a Retry starts again with
                        // fresh Waiting rows.
                        if (installationCommandDataModelKeyList != null) {
                            installationCommandDataModelKeyList.clear();
                        }

                        if (installationCommandDataModelList != null) {
                            installationCommandDataModelList.clear();
                        }

                        installationCommandDialog = new Dialog(StoreDetailsActivity.this);
                        // Feature 1 is Window.FEATURE_NO_TITLE, and -1 is MATCH_PARENT, which
                        // together give an untitled full-screen dialog.
                        installationCommandDialog.requestWindowFeature(1);
                        installationCommandDialog.setContentView(R.layout.instllation_command_execution);
                        installationCommandDialog.getWindow().setLayout(-1, -1);
                        TextView title = ((TextView) installationCommandDialog.findViewById(R.id.installation_command_title));
                        title.setText("Command Execution");

                        instllationCommandListAdapter = new InstallationCommandListAdapter(new ArrayList<InstallationCommandDataModel>(), StoreDetailsActivity.this);

                        installationCommandList = (ListView) installationCommandDialog.findViewById(R.id.commandExecutionListView);

                        TextView txtCancel = (TextView) installationCommandDialog.findViewById(R.id.installation_command_dialog_cancel);

                        txtCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try {
                                    if (mScanner != null) {
                                        mScanner.stopScanDevice();
                                    }
                                    if (installationCommandDialog != null && installationCommandDialog.isShowing()) {
                                        installationCommandDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }


                            }
                        });
                        // Beacons get no heartbeat row and hubs get no TX power row, matching the
                        // steps nextStepSetCommands skips for them.
                        if (lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SmartBeacon && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartBeacon && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.ThirdPartyBeacon) {
                            InstallationCommandDataModel obj = new InstallationCommandDataModel();
                            obj.setCommandText("Set Heartbeat Interval");
                            obj.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.setHeartbeatInteral, obj);
                        }

                        InstallationCommandDataModel installationcommanddatamodel = new InstallationCommandDataModel();
                        installationcommanddatamodel.setCommandText("Set Advertisement Frequency");
                        installationcommanddatamodel.setCommandStatus("Waiting");
                        installationCommandDataModelList.add(installationcommanddatamodel);
                        installationCommandDataModelKeyList.put(processStepInstallationCommand.setAdvertisementFrequency, installationcommanddatamodel);


                        if (lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SmartHub && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartHub && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.ThirdGenerationSmartHub) {
                            InstallationCommandDataModel obj = new InstallationCommandDataModel();
                            obj.setCommandText("Set Global TX Power");
                            obj.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.setGlobalTXPower, obj);
                        }

                        // The Eddystone and clock rows come from
                        // Utils.InstllationCommandDataCollection and are keyed by position in
                        // InstllationCommandDataKeyCollection. The two arrays must therefore stay
                        // in the same order, and a longer text array would index past the ten
                        // keys.
                        for (int i = 0; i < Utils.InstllationCommandDataCollection.length; i++) {
                            InstallationCommandDataModel obj = new InstallationCommandDataModel();
                            obj.setCommandText(Utils.InstllationCommandDataCollection[i]);
                            obj.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj);
                            installationCommandDataModelKeyList.put(InstllationCommandDataKeyCollection[i], obj);
                        }

                        // Uses the same firmware test as the setRealTimeClock transition, so these
                        // three rows appear exactly when their steps will run.
                        if (isSupportedFirmwareAssociationPara(lastConnectedSmartDevice.getDeviceType(), connectionManager.getFirmwareNumber())) {

                            //setOutletCode
                            InstallationCommandDataModel obj = new InstallationCommandDataModel();
                            obj.setCommandText("Set Outlet code");
                            obj.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.setOutletCode, obj);

                            //setScannedCoolerSN
                            InstallationCommandDataModel obj1 = new InstallationCommandDataModel();
                            obj1.setCommandText("Set Scanned CoolerSN");
                            obj1.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj1);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.setScannedCoolerSN, obj1);

                            //setAssociateStatusWithTime
                            InstallationCommandDataModel obj2 = new InstallationCommandDataModel();
                            obj2.setCommandText("Set Associate Status With Time");
                            obj2.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj2);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.setAssociateStatusWithTime, obj2);

                        }
                        // The deep-sleep and gyro rows use the same tests as the disableDeepSleep
                        // and setCalibrateGyro transitions.
                        if (isSupportDeepSleep()) {
                            InstallationCommandDataModel obj = new InstallationCommandDataModel();
                            obj.setCommandText("Disable Deep Sleep");
                            obj.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.disableDeepSleep, obj);
                        }

                        if (isSupportVision()) {
                            InstallationCommandDataModel obj = new InstallationCommandDataModel();
                            obj.setCommandText("Set Calibrate Gyro");
                            obj.setCommandStatus("Waiting");
                            installationCommandDataModelList.add(obj);
                            installationCommandDataModelKeyList.put(processStepInstallationCommand.setCalibrateGyro, obj);
                        }


                        instllationCommandListAdapter.setlist(installationCommandDataModelList);
                        installationCommandList.setAdapter(instllationCommandListAdapter);
                        installationCommandList.refreshDrawableState();
                        instllationCommandListAdapter.notifyDataSetChanged();

                        if (installationCommandDialog != null && !installationCommandDialog.isShowing()) {

                            installationCommandDialog.show();

                        }

                        // The delay lets the dialog appear before the first command. The run state
                        // is set inside the Handler so that it is ordered with the step runnables.
                        mHandlerSetCommand.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isConfigurationRunning = true;
                                currentStepSetCommand = processStepInstallationCommand.start;
                                currentStepSetCommandDetail = currentStepSetCommand;
                                mHandlerSetCommand.post(executeCurrentStepSetCommands);
                            }
                        }, 500);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for every type except the three hub generations, the two smart beacon types and
     * SollatekDevicesFFA; tags and ThirdPartyBeacon count as supporting it.
     * lastConnectedSmartDevice must be set first.
     */
    private boolean isSupportDeepSleep() {
        return lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SmartHub && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartHub && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.ThirdGenerationSmartHub && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SmartBeacon && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SecondGenerationSmartBeacon && lastConnectedSmartDevice.getDeviceType() != SmartDeviceType.SollatekDevicesFFA;
    }

    /**
     * True only for SmartVision and SecondGenerationSmartVision. It decides the gyro calibration
     * step and row, and the door-close prompt before association.
     */
    private boolean isSupportVision() {
        return lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SmartVision || lastConnectedSmartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartVision;
    }

    /**
     * The display name of the connected device's type. onConnect sets it, and CreateAssociation
     * stores it on the cooler row as the tag type or the controller type.
     */
    private String DeviceTypeName = "";
    /**
     * Records the link between the cooler and the device. With a cooler serial and a network, it
     * posts CoolerId and MacAddress together with the user's token to the association endpoint,
     * and applies the local changes only when the reply has success true. Otherwise it queues an
     * offline association through Common and applies the same changes at once. The local changes
     * move the device's unassigned rows into the whitelist table, write the device onto the cooler
     * row and clear Utils.CoolerSerial.
     */
    public void CreateAssociation(final SmartDevice smartDevice, String coolerSerial,final String deviceTypeName,final boolean IsForSmartHub) {

        // Network state is checked once, at the call. An empty coolerSerial also takes the offline
        // branch.
        boolean isNetworkAvailable = Utils.isNetworkAvailable(StoreDetailsActivity.this);
        if (!TextUtils.isEmpty(coolerSerial) && isNetworkAvailable) {
            final String SUCCESS = "success";
            final String MESSAGE = "message";
            final String INFO = "info";
            HttpTask taskNew = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(StoreDetailsActivity.this) {

                @Override
                protected void onSuccess(JSONObject jsonObject) {

                    if (jsonObject != null) {
                        if (jsonObject.optBoolean(SUCCESS)) {
                            try {
                                SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
                                List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList = sqLiteUnassignedDeviceModel.load(StoreDetailsActivity.this.getApplicationContext(), " MacAddress = ?", new String[]{smartDevice.getAddress()});

                                // Each unassigned row for this MAC is copied field by field into
                                // the whitelist with PasswordFlag set to 0, and then deleted, so
                                // the device no longer shows as available for association.
                                for (SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList) {
                                    SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
                                    sqLiteWhiteListDeviceModel.setSmartDeviceId(obj.getSmartDeviceId());
                                    sqLiteWhiteListDeviceModel.setSmartDeviceTypeId(obj.getSmartDeviceTypeId());
                                    sqLiteWhiteListDeviceModel.setSerialNumber(obj.getSerialNumber());
                                    sqLiteWhiteListDeviceModel.setMacAddress(obj.getMacAddress());
                                    sqLiteWhiteListDeviceModel.setIBeaconUuid(obj.getIBeaconUuid());
                                    sqLiteWhiteListDeviceModel.setIBeaconMajor(obj.getIBeaconMajor());
                                    sqLiteWhiteListDeviceModel.setIBeaconMinor(obj.getIBeaconMinor());
                                    sqLiteWhiteListDeviceModel.setEddystoneUid(obj.getEddystoneUid());
                                    sqLiteWhiteListDeviceModel.setEddystoneNameSpace(obj.getEddystoneNameSpace());
                                    sqLiteWhiteListDeviceModel.setEddystoneURL(obj.getEddystoneURL());
                                    sqLiteWhiteListDeviceModel.setPrimarySASToken(obj.getPrimarySASToken());
                                    sqLiteWhiteListDeviceModel.setSecondrySASToken(obj.getSecondrySASToken());
                                    sqLiteWhiteListDeviceModel.setPasswordFlag(0);
                                    sqLiteWhiteListDeviceModel.setDefaultPassword(obj.getDefaultPassword());
                                    sqLiteWhiteListDeviceModel.setPasswordGroup1(obj.getPasswordGroup1());
                                    sqLiteWhiteListDeviceModel.setPasswordGroup2(obj.getPasswordGroup2());
                                    sqLiteWhiteListDeviceModel.setPasswordGroup3(obj.getPasswordGroup3());
                                    sqLiteWhiteListDeviceModel.setPasswordGroup4(obj.getPasswordGroup4());
                                    sqLiteWhiteListDeviceModel.setPasswordGroup5(obj.getPasswordGroup5());
                                    sqLiteWhiteListDeviceModel.save(StoreDetailsActivity.this);
                                    obj.delete(StoreDetailsActivity.this);
                                }

                                SqLiteCoolerModel cmModel = new SqLiteCoolerModel();
                                List<SqLiteCoolerModel> cmModelList = cmModel.load(StoreDetailsActivity.this.getApplicationContext(), " CoolerId = ?", new String[]{coolerSerial});
                                if (cmModelList.size() > 0) {
                                    SqLiteCoolerModel cmModel2 = cmModelList.get(0);
                                    if (IsForSmartHub) {
                                        // Hubs store the last five characters of the device serial
                                        // as the controller id; for example, "SN0012345" gives
                                        // "12345". A serial shorter than five characters throws
                                        // here, is caught below, and shows the server-down toast.
                                        String SerialNumber = smartDevice.getSerialNumber().substring(smartDevice.getSerialNumber().length() - 5, smartDevice.getSerialNumber().length());
                                        cmModel2.setControllerId(SerialNumber);
                                        cmModel2.setControllerType(deviceTypeName);
                                    } else {
                                        cmModel2.setSmartDeviceMac(smartDevice.getAddress());
                                        cmModel2.setSmartDeviceSerial(smartDevice.getSerialNumber());
                                        cmModel2.setTagType(deviceTypeName);
                                    }
                                    cmModel2.save(StoreDetailsActivity.this);
                                    // Clearing the shared serial ends the pairing for this cooler,
                                    // so a later association needs a new cooler pick.
                                    Utils.CoolerSerial = "";

                                    SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
                                    String whereClause = "StoreId = ?";
                                    List<SqLiteCoolerModel> smCoolerlList = sqLiteCoolerModel.list(StoreDetailsActivity.this.getApplicationContext(), 0, whereClause, new String[]{Integer.toString(cmModel2.getStoreId())});
                                    coolerListAdapter = new CoolerListAdapter(smCoolerlList, StoreDetailsActivity.this.getApplicationContext(), StoreDetailsActivity.this, connectionManager);
                                    coolerListView.setAdapter(coolerListAdapter);

                                }

                                // Refreshes the home screen through its static instance, and only
                                // while that screen is still alive.
                                if (HomeActivity.homeActivity != null && !HomeActivity.homeActivity.isFinishing()) {
                                    HomeActivity.homeActivity.onDataRefresh();
                                }

                                AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                                alertDialog.setTitle("Info");
                                alertDialog.setMessage("" + jsonObject.optString(MESSAGE, "Association added successfully"));
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                alertDialog.show();

                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                                Toast.makeText(StoreDetailsActivity.this.getApplicationContext(), "" + StoreDetailsActivity.this.getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
                            }
                        } else {


                            // A refused request shows the server's message, or its info text when
                            // the message is empty.
                            String message = jsonObject.optString(MESSAGE, "");
                            String info = jsonObject.optString(INFO, "");

                            //Showing the error message to the user
                            if (TextUtils.isEmpty(message)) {
                                message = info;
                            }
                            AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                            alertDialog.setTitle("Fail Info");
                            alertDialog.setMessage("" + message);
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();
                        }
                    }

                }

                @Override
                protected void onFailure(Exception e) {
                    // A transport failure leaves every local table untouched and shows only the
                    // server-down message.
                    Common.showAlertDialog(StoreDetailsActivity.this, StoreDetailsActivity.this.getString(R.string.server_down_message), null, false);
                }

            });
            taskNew.setConnectionTimeout(20000);
            List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
            // The token and user name come from saved preferences, and the base URL depends on the
            // saved prefix index.
            nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(getApplicationContext())));
            nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(getApplicationContext())));
            nameValuePairsNew.add(new BasicNameValuePair("CoolerId", coolerSerial));
            nameValuePairsNew.add(new BasicNameValuePair("MacAddress", smartDevice.getAddress()));
            String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/mobilev2/association/add";
            taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, "");
        } else {
            // This branch is taken when there is no network or the cooler serial is empty. The
            // offline record is handed to Common, and the success dialog is shown without any
            // server check.
            Common.CreateOfflineAssociation(smartDevice.getAddress(),coolerSerial,getApplicationContext());
            SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList = sqLiteUnassignedDeviceModel.load(getApplicationContext(), " MacAddress = ?", new String[]{smartDevice.getAddress()});

            for (SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList) {
                SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();
                sqLiteWhiteListDeviceModel.setSmartDeviceId(obj.getSmartDeviceId());
                sqLiteWhiteListDeviceModel.setSmartDeviceTypeId(obj.getSmartDeviceTypeId());
                sqLiteWhiteListDeviceModel.setSerialNumber(obj.getSerialNumber());
                sqLiteWhiteListDeviceModel.setMacAddress(obj.getMacAddress());
                sqLiteWhiteListDeviceModel.setIBeaconUuid(obj.getIBeaconUuid());
                sqLiteWhiteListDeviceModel.setIBeaconMajor(obj.getIBeaconMajor());
                sqLiteWhiteListDeviceModel.setIBeaconMinor(obj.getIBeaconMinor());
                sqLiteWhiteListDeviceModel.setEddystoneUid(obj.getEddystoneUid());
                sqLiteWhiteListDeviceModel.setEddystoneNameSpace(obj.getEddystoneNameSpace());
                sqLiteWhiteListDeviceModel.setEddystoneURL(obj.getEddystoneURL());
                sqLiteWhiteListDeviceModel.setPrimarySASToken(obj.getPrimarySASToken());
                sqLiteWhiteListDeviceModel.setSecondrySASToken(obj.getSecondrySASToken());
                sqLiteWhiteListDeviceModel.setPasswordFlag(0);
                sqLiteWhiteListDeviceModel.setDefaultPassword(obj.getDefaultPassword());
                sqLiteWhiteListDeviceModel.setPasswordGroup1(obj.getPasswordGroup1());
                sqLiteWhiteListDeviceModel.setPasswordGroup2(obj.getPasswordGroup2());
                sqLiteWhiteListDeviceModel.setPasswordGroup3(obj.getPasswordGroup3());
                sqLiteWhiteListDeviceModel.setPasswordGroup4(obj.getPasswordGroup4());
                sqLiteWhiteListDeviceModel.setPasswordGroup5(obj.getPasswordGroup5());
                sqLiteWhiteListDeviceModel.save(StoreDetailsActivity.this);
                obj.delete(StoreDetailsActivity.this);
            }

            SqLiteCoolerModel cmModel = new SqLiteCoolerModel();
            List<SqLiteCoolerModel> cmModelList = cmModel.load(getApplicationContext(), " CoolerId = ?", new String[]{coolerSerial});
            if (cmModelList.size() > 0) {
                SqLiteCoolerModel cmModel2 = cmModelList.get(0);
                if (IsForSmartHub) {
                    String SerialNumber = smartDevice.getSerialNumber().substring(smartDevice.getSerialNumber().length() - 5, smartDevice.getSerialNumber().length());
                    cmModel2.setControllerId(SerialNumber);
                    cmModel2.setControllerType(deviceTypeName);
                } else {
                    cmModel2.setSmartDeviceMac(smartDevice.getAddress());
                    cmModel2.setSmartDeviceSerial(smartDevice.getSerialNumber());
                    cmModel2.setTagType(deviceTypeName);
                }
                cmModel2.save(StoreDetailsActivity.this);
                Utils.CoolerSerial = "";

                SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
                String whereClause = "StoreId = ?";
                List<SqLiteCoolerModel> smCoolerlList = sqLiteCoolerModel.list(getApplicationContext(), 0, whereClause, new String[]{Integer.toString(cmModel2.getStoreId())});
                coolerListAdapter = new CoolerListAdapter(smCoolerlList, getApplicationContext(), StoreDetailsActivity.this,connectionManager);
                coolerListView.setAdapter(coolerListAdapter);
            }

            if (HomeActivity.homeActivity != null && !HomeActivity.homeActivity.isFinishing()) {
                HomeActivity.homeActivity.onDataRefresh();
            }

            AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Association added successfully");
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();

        }
    }

    /**
     * Shows text as a short toast, always on the UI thread.
     */
    private void sendUpdate(final String text, final Boolean showToast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onConnectStateChange(SmartDevice device, String message, Boolean failure) {

    }

    /**
     * Dismisses the shared progress dialog and keeps the device as lastConnectedSmartDevice, so a
     * Retry after a failed run reconnects to that same device.
     */
    @Override
    public void onDisconnect(SmartDevice device) {
        try {
            if (Utils.progressDialog != null && Utils.progressDialog.isShowing()) {
                Utils.progressDialog.dismiss();
            }
        } catch (Exception te) {
            te.printStackTrace();
        }

        lastConnectedSmartDevice = device;


    }

    @Override
    public void onData(Commands commands, ArrayList<BLETagModel> dataList, ByteArrayOutputStream rawData) {
    }

    @Override
    public void onDataProgress(int currentIndex, int totalCount) {

    }

    /**
     * Sets the step's row to Success or Failed on the UI thread and redraws the list. Steps that
     * have no row, such as start, are ignored.
     */
    private void updateExecuetionCommandStatus(final processStepInstallationCommand commandDetail, final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (installationCommandDataModelKeyList != null) {
                    InstallationCommandDataModel obj = installationCommandDataModelKeyList.get(commandDetail);
                    if (obj != null) {
                        obj.setCommandStatus(success ? "Success" : "Failed");
                        instllationCommandListAdapter.notifyDataSetChanged();
                        installationCommandList.invalidateViews();
                        installationCommandList.refreshDrawableState();
                    }
                }
            }
        });

    }

    /**
     * Device replies drive the run. The pending timeout is cancelled, a StatusId of 1 in the first
     * entry counts as success, and the next step is posted whatever the status, so one failed
     * reply does not stop the remaining steps. An empty list would throw here.
     */
    @Override
    public void onCommandData(ArrayList<CommandDataModel> listData, ByteArrayOutputStream rawData) {
        if (isConfigurationRunning) {
            mHandlerSetCommand.removeCallbacks(cancelCommand);
            boolean success = listData.get(0).StatusId == 1;
            updateExecuetionCommandStatus(currentStepSetCommandDetail, success);
            mHandlerSetCommand.post(nextStepSetCommands);
        }
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount) {

    }

    @Override
    public void onUpdate(String message) {

    }

    /**
     * Parses the firmware text as a float and compares it with the bar for the four listed types;
     * every other type returns false. A non-numeric string throws NumberFormatException. Example:
     * SecondGenerationSmartVision passes its 2.2 bar at "2.2" and fails it at "2.1".
     */
    public static boolean isSupportedFirmwareEnergySaving(SmartDeviceType devicetype, String FirmWare) {
        float firmware = Float.parseFloat(FirmWare);
        boolean isSupported = false;
        if (devicetype == SmartDeviceType.SecondGenerationSmartBeacon) {
            isSupported = (firmware >= SMARTBEACON2G_FIRMWARE_VERSION);
        } else if (devicetype == SmartDeviceType.SecondGenerationSmartTag) {
            isSupported = (firmware >= SMARTTAG2G_FIRMWARE_VERSION);
        } else if(devicetype == SmartDeviceType.SecondGenerationSmartVision) {
            isSupported = (firmware >= SMARTVISION2G_FIRMWARE_VERSION);
        }else if (devicetype == SmartDeviceType.SollatekDevicesFFA) {
            isSupported = (firmware >= SOLLATEKDEVICESFFA_FIRMWARE_VERSION);
        }
        return isSupported;
    }

    @Override
    public void onUpdateRssi(int rssi, int status, String Range) {

    }

    /**
     * Only SollatekDevicesFFA at firmware 2.23 or higher adds the environment interval byte to the
     * heartbeat step.
     */
    public static boolean isSupportedFirmwareEnvironmentEventInterval(SmartDeviceType devicetype, String FirmWare) {
        float firmware = Float.parseFloat(FirmWare);
        boolean isSupported = false;
        if (devicetype == SmartDeviceType.SollatekDevicesFFA) {
            isSupported = (firmware >= SOLLATEKDEVICESFFA_FIRMWARE_VERSION);
        }
        return isSupported;
    }

    /**
     * Only SollatekDevicesFFA at firmware 2.23 or higher gets the outlet code, cooler serial and
     * associate status steps.
     */
    public static boolean isSupportedFirmwareAssociationPara(SmartDeviceType devicetype, String FirmWare) {
        float firmware = Float.parseFloat(FirmWare);
        boolean isSupported = false;
        if (devicetype == SmartDeviceType.SollatekDevicesFFA) {
            isSupported = (firmware >= SOLLATEKDEVICESFFA_FIRMWARE_VERSION);
        }
        return isSupported;
    }


    /**
     * Looks up the cooler for the typed serial in this store. Unless it is already associated, it
     * stores the cooler's CoolerId in Utils.CoolerSerial and offers the association types in a
     * selector dialog, where each button starts a scan for its device kind. Button states follow
     * what the cooler already has: a Beacon tag type disables all of them; a Tag, Vision or FFM-B
     * tag type leaves only the hub button, and only while no controller is set; a controller on
     * its own leaves the tag, vision and FFA buttons. With neither, the layout's own enabled
     * states stand.
     */
    public void showAssociationDialog() {
            try {
                {
                    handleGet(null);
                    if(TextUtils.isEmpty(assetSerialTxt.getText()))  {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Info");
                        alertDialog.setMessage("Enter Serial Number");
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.show();
                    }
                    else {

                        searchAsset(assetSerialTxt.getText().toString().trim());
                        final Dialog deviceAssociationtypeSelector = new Dialog(StoreDetailsActivity.this);
                        deviceAssociationtypeSelector.requestWindowFeature(1);
                        deviceAssociationtypeSelector.setContentView(R.layout.device_association_type_selector);

                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(deviceAssociationtypeSelector.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.CENTER;

                        TextView title = (TextView) deviceAssociationtypeSelector.findViewById(R.id.device_association_selector_dialog_title);
                        title.setText("Association Type");
                        TextView txtCancel = (TextView) deviceAssociationtypeSelector.findViewById(R.id.device_association_selector_dialog_cancel);

                        txtCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                try {
                                    if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
                                        deviceAssociationtypeSelector.dismiss();
                                    }
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }

                            }
                        });

                        Button hubAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.hub_association);
                        Button beaconAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.beacon_association);
                        Button tagAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.tag_association);
                        Button visionAssociation = (Button) deviceAssociationtypeSelector.findViewById(R.id.vision_association);
                        Button sollatekFFA_association = (Button) deviceAssociationtypeSelector.findViewById(R.id.sollatekFFA_association);


                        SqLiteCoolerModel sqLiteCoolerModel = new SqLiteCoolerModel();
                        final String whereClause = " StoreId = ? AND CoolerId = ?";
                        // This is an exact CoolerId match, unlike the TechnicalId fallback in
                        // searchAsset, so a serial that matched only through TechnicalId opens no
                        // selector.
                        List<SqLiteCoolerModel> smCoolerList = sqLiteCoolerModel.list(getApplicationContext(), 0, whereClause, new String[]{String.valueOf(storeId), assetSerialTxt.getText().toString().trim()});
                        if (smCoolerList.size() > 0) {
                            SqLiteCoolerModel coolerModelForAssociation = smCoolerList.get(0);
                            // A cooler counts as already associated when it has both a controller
                            // id and a device serial, or when its device serial contains "Beacon".
                            if (!TextUtils.isEmpty(coolerModelForAssociation.getControllerId()) && !TextUtils.isEmpty(coolerModelForAssociation.getSmartDeviceSerial())) {
                                MyBugfender.Log.d(TAG, "showAssociationDialog => ControllerId and SmartDeviceSerial is empty or null");
                                showAlreadyAssociatedMsg();
                            } else if (coolerModelForAssociation.getSmartDeviceSerial() != null && coolerModelForAssociation.getSmartDeviceSerial().indexOf("Beacon") > -1) {
                                MyBugfender.Log.d(TAG, "showAssociationDialog => SmartDeviceSerial is empty or null");
                                showAlreadyAssociatedMsg();
                            } else {
                                // Utils.CoolerSerial is a static field shared with the association
                                // paths. The device list confirmation, onDeviceFound and the
                                // finished configuration run all read it later.
                                Utils.CoolerSerial = coolerModelForAssociation.getCoolerId();

                                if (!TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("Beacon") > -1) {
                                    hubAssociation.setEnabled(false);
                                    beaconAssociation.setEnabled(false);
                                    tagAssociation.setEnabled(false);
                                    visionAssociation.setEnabled(false);
                                    sollatekFFA_association.setEnabled(false);
                                }
                                else if(!TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("Tag") > -1 || !TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("Vision") > -1 || !TextUtils.isEmpty(coolerModelForAssociation.getTagType()) && coolerModelForAssociation.getTagType().indexOf("FFM-B") > -1) {
                                    beaconAssociation.setEnabled(false);
                                    if (TextUtils.isEmpty(coolerModelForAssociation.getControllerType())) {
                                        hubAssociation.setEnabled(true);
                                    }
                                    else {
                                        hubAssociation.setEnabled(false);
                                    }
                                    tagAssociation.setEnabled(false);
                                    visionAssociation.setEnabled(false);
                                    sollatekFFA_association.setEnabled(false);
                                }
                                else if(!TextUtils.isEmpty(coolerModelForAssociation.getControllerType())) {
                                    beaconAssociation.setEnabled(false);
                                    hubAssociation.setEnabled(false);
                                    tagAssociation.setEnabled(true);
                                    visionAssociation.setEnabled(true);
                                    sollatekFFA_association.setEnabled(true);
                                }


                                // Each association button starts a scan for its own ScanType and
                                // then closes the selector.
                                tagAssociation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScanDialog("Smart Tag Association",ScanType.SmartTagInstallation);
                                        try {
                                            if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
                                                deviceAssociationtypeSelector.dismiss();
                                            }
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });
                                visionAssociation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScanDialog("Smart Vision Association",ScanType.SmartVisionInstallation);
                                        try {
                                            if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
                                                deviceAssociationtypeSelector.dismiss();
                                            }
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });

                                sollatekFFA_association.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScanDialog("Sollatek FFM-B Association",ScanType.FFMBInstallation);
                                        try {
                                            if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
                                                deviceAssociationtypeSelector.dismiss();
                                            }
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });
                                beaconAssociation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScanDialog("Smart Beacon Association",ScanType.SmartBeaconInstallation);
                                        try {
                                            if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
                                                deviceAssociationtypeSelector.dismiss();
                                            }
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });
                                hubAssociation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openScanDialog("Smart Hub Association",ScanType.SmartHubInstallation);
                                        try {
                                            if (deviceAssociationtypeSelector != null && deviceAssociationtypeSelector.isShowing()) {
                                                deviceAssociationtypeSelector.dismiss();
                                            }
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }

                                    }
                                });

                                // The selector is not cancelable, so only its cancel link or an
                                // association button closes it.
                                if (!deviceAssociationtypeSelector.isShowing()) {
                                    deviceAssociationtypeSelector.setCancelable(false);
                                    deviceAssociationtypeSelector.show();
                                    deviceAssociationtypeSelector.getWindow().setAttributes(lp);
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
    }

    private void showAlreadyAssociatedMsg() {
        AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage("Cooler already associated.");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Confirms, then starts association between the device tapped in the scan list and the cooler
     * held in Utils.CoolerSerial. Hubs are associated directly after the scan stops; other types
     * are connected and then configured through onConnect.
     */
    private AdapterView.OnItemClickListener deviceListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
            try {
                final SmartDevice smartDevice = Common.mLeDeviceListAdapter.getItem(position);
                AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Are you sure to add association to " + Utils.CoolerSerial + "?");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            try {
                                if (Utils.progressDialog != null && !Utils.progressDialog.isShowing()) {
                                    Utils.progressDialog.show();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            if (smartDevice.getDeviceType() == SmartDeviceType.SmartHub || smartDevice.getDeviceType() == SmartDeviceType.SecondGenerationSmartHub || smartDevice.getDeviceType() == SmartDeviceType.ThirdGenerationSmartHub) {
                                if (mScanner != null) {
                                    mScanner.stopScanDevice();
                                }

                                try {
                                    if (scanDialog != null && scanDialog.isShowing()) {
                                        scanDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                createSmartHubAssociation(smartDevice,Utils.CoolerSerial);

                            } else {
                                connect(smartDevice);
                            }

                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
                alertDialog.setCancelable(false);


            } catch (Exception e) {
                e.printStackTrace();
                MyBugfender.Log.e(TAG, e);
            }


        }
    };

    /**
     * Creates a fresh scanner and asks the user to enable Bluetooth if needed. When Bluetooth is
     * on and LE is supported, it shows a full-screen dialog that lists devices from the scanner's
     * store, with a barcode button for the device serial. The scan runs for 120000 ms, filtered by
     * scanType, and isDeviceFound is reset just before it starts so that onScanFinished can detect
     * a miss. The Bluetooth state is read before the enable prompt, so this call acts on the state
     * from before the prompt.
     */
    private void openScanDialog(String title,ScanType scanType) {
        try {
            // Each scan dialog gets a new scanner, registered with this activity as its callback.
            mScanner = new BluetoothLeScanner("StoreDetailsActivity", this, this, false, SPreferences.getIsLimitLocation(this));
            final boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(this);
            final boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(this);
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(this);
            if (mIsBluetoothOn && mIsBluetoothLePresent) {
                scanDialog = new Dialog(this);
                if (!scanDialog.isShowing()) {
                    if (mScanner != null) {
                        mScanner.stopScanDevice();
                    }
                }
                scanDialog.requestWindowFeature(1);
                scanDialog.setContentView(R.layout.device_scan_dialog);
                scanDialog.getWindow().setLayout(-1, -1);
                if (title != null && title.length() > 0) {
                    TextView titleText = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_title);
                    titleText.setText(title);
                }


                Button btnScanBarcode = (Button) scanDialog.findViewById(R.id.btnScanBarcode);
                btnScanBarcode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        scanBarcode(SCANNER_DEVICE_MAC_ADDRESS);
                    }
                });

                // The shared list adapter in Common is recreated over the cleared store, so the
                // updates from onDeviceFound land in this dialog's list.
                mScanner.getDeviceStore().clear();
                Common.mLeDeviceListAdapter = null;
                Common.mLeDeviceListAdapter = new LeDeviceListAdapter(this, mScanner.getDeviceStore().getDeviceList());
                final ListView deviceList = (ListView) scanDialog.findViewById(R.id.device_scan_dialog_list);
                deviceList.setCacheColorHint(0);
                deviceList.setAdapter(null);
                deviceList.setAdapter(Common.mLeDeviceListAdapter);
                deviceList.setOnItemClickListener(deviceListItemClickListener);

                final ProgressBar scanProgressBar = (ProgressBar) scanDialog.findViewById(R.id.progressBar1);
                final SwipeRefreshLayout layout = (SwipeRefreshLayout) scanDialog.findViewById(R.id.swipe_refresh_widget);

                // The scan status hook only shows the progress bar when scanning starts; nothing
                // here hides it again.
                mScanner.setScanStatus(new BluetoothLeScanner.ScanStatus() {
                    @Override
                    public void scanStarted() {
                         if (scanProgressBar != null) {
                            scanProgressBar.setVisibility(View.VISIBLE);
                        }
                    }

                });

                final TextView txtCancel = (TextView) scanDialog.findViewById(R.id.device_scan_dialog_cancel);
                txtCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mScanner != null) {
                            mScanner.stopScanDevice();
                        }
                        if (scanDialog != null && scanDialog.isShowing()) {
                            scanDialog.dismiss();
                        }
                    }
                });


                if (scanDialog != null) {
                    scanDialog.show();


                    // Back stops the scan and closes the dialog. Returning true consumes every
                    // key, not just Back.
                    scanDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (mScanner != null) {
                                    mScanner.stopScanDevice();
                                }
                                if (scanDialog != null && scanDialog.isShowing()) {
                                    scanDialog.dismiss();
                                }
                            }
                            return true;
                        }
                    });
                }
                isDeviceFound = false;
                // 120000 ms is the two minutes named in onScanFinished's message.
                mScanner.startScanDevice(120000, true, scanType);
            }
        }catch (Exception e){
            MyBugfender.Log.e(TAG,e);
        }
    }

    /**
     * Links a hub to the cooler without connecting to it. Online, a server reply that
     * Common.showIfRefused rejects stops the process here. Otherwise, and offline after queuing
     * through Common, the hub's unassigned rows are deleted rather than whitelisted. The cooler
     * then gets the last five serial characters as its controller id and the device type's
     * toString as its controller type. Finally the store list is reloaded and the home screen
     * refreshed.
     */
    private void createSmartHubAssociation(final SmartDevice smartDevice, final String coolerSerial) {
        boolean isNetworkAvailable = Utils.isNetworkAvailable(StoreDetailsActivity.this);
        if (isNetworkAvailable) {
            HttpTask taskNew = new HttpTask(Common.harborCredentials, new DeviceDataUploadTask(StoreDetailsActivity.this) {

                @Override
                protected void onSuccess(JSONObject jsonObject) {
                    try {
                        if (Utils.progressDialog != null && Utils.progressDialog.isShowing()) {
                            Utils.progressDialog.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    try {
                        if (Common.showIfRefused(StoreDetailsActivity.this, jsonObject)) {
                            return;
                        }
                        SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
                        List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList = sqLiteUnassignedDeviceModel.load(StoreDetailsActivity.this, " MacAddress = ?", new String[]{smartDevice.getAddress()});

                        for (SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList) {
                            obj.delete(StoreDetailsActivity.this);
                        }

                        SqLiteCoolerModel cmModel = new SqLiteCoolerModel();
                        List<SqLiteCoolerModel> cmModelList = cmModel.load(StoreDetailsActivity.this, " CoolerId = ?", new String[]{coolerSerial});
                        if (cmModelList.size() > 0) {
                            SqLiteCoolerModel cmModel2 = cmModelList.get(0);
                            // Example: serial "H000098765" gives controller id "98765". The type
                            // stored here is the enum's toString, not the name from the type table
                            // that CreateAssociation uses.
                            String SerialNumber = smartDevice.getSerialNumber().substring(smartDevice.getSerialNumber().length() - 5, smartDevice.getSerialNumber().length());
                            cmModel2.setControllerId(SerialNumber);
                            cmModel2.setControllerType(smartDevice.getDeviceType().toString());
                            cmModel2.save(StoreDetailsActivity.this);
                            Utils.CoolerSerial = "";
                            AlertDialog alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                            alertDialog.setTitle("Info");
                            alertDialog.setMessage("Association added successfully");
                            alertDialog.setCancelable(false);
                            updateScreen();
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alertDialog.show();


                            if (HomeActivity.homeActivity != null && !HomeActivity.homeActivity.isFinishing()) {
                                HomeActivity.homeActivity.onDataRefresh();
                            }

                        }
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                        try {
                            if (Utils.progressDialog != null && Utils.progressDialog.isShowing()) {
                                Utils.progressDialog.dismiss();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Toast.makeText(StoreDetailsActivity.this, "" + StoreDetailsActivity.this.getString(R.string.server_down_message), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                protected void onFailure(Exception e) {
                    try {
                        if (Utils.progressDialog != null && Utils.progressDialog.isShowing()) {
                            Utils.progressDialog.dismiss();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    Common.showAlertDialog(StoreDetailsActivity.this, StoreDetailsActivity.this.getString(R.string.server_down_message), null, false);
                }
            });
            taskNew.setConnectionTimeout(20000);
            List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
            nameValuePairsNew.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(StoreDetailsActivity.this)));
            nameValuePairsNew.add(new BasicNameValuePair("userName", SPreferences.getUserName(StoreDetailsActivity.this)));
            nameValuePairsNew.add(new BasicNameValuePair("CoolerId", coolerSerial));
            nameValuePairsNew.add(new BasicNameValuePair("MacAddress", smartDevice.getAddress()));
            String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(StoreDetailsActivity.this)) + "Controllers/mobilev2/association/add";
            taskNew.executeFromThreadPool(urlNew, nameValuePairsNew, "");
        }
        else {
            // Offline, the pending association is handed to Common, and the local changes follow
            // at once, without a server reply.
            Common.CreateOfflineAssociation(smartDevice.getAddress(),coolerSerial,StoreDetailsActivity.this);
            try {
                if (Utils.progressDialog != null && Utils.progressDialog.isShowing()) {
                    Utils.progressDialog.dismiss();
                }
            } catch (Exception e1) {
                MyBugfender.Log.e(TAG, e1);
            }

            SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();
            List<SqLiteUnassignedDeviceModel> sqLiteUnassignedDeviceList = sqLiteUnassignedDeviceModel.load(this, " MacAddress = ?", new String[]{smartDevice.getAddress()});

            for (SqLiteUnassignedDeviceModel obj : sqLiteUnassignedDeviceList) {
                obj.delete(this);
            }

            SqLiteCoolerModel cmModel = new SqLiteCoolerModel();
            List<SqLiteCoolerModel> cmModelList = cmModel.load(this, " CoolerId = ?", new String[]{coolerSerial});
            if (cmModelList.size() > 0) {
                SqLiteCoolerModel cmModel2 = cmModelList.get(0);
                String SerialNumber = smartDevice.getSerialNumber().substring(smartDevice.getSerialNumber().length() - 5, smartDevice.getSerialNumber().length());
                cmModel2.setControllerId(SerialNumber);
                cmModel2.setControllerType(smartDevice.getDeviceType().toString());
                cmModel2.save(this);
                Utils.CoolerSerial = "";
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Association added successfully");
                alertDialog.setCancelable(false);
                updateScreen();
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();


                if (HomeActivity.homeActivity != null && !HomeActivity.homeActivity.isFinishing()) {
                    HomeActivity.homeActivity.onDataRefresh();
                }
            }
        }

    }

    /**
     * Stops scanning and closes the scan dialog before connecting. It then sets on the device the
     * password that Utils.getBLEPassword returns for this MAC. The flow continues in onConnect.
     */
    private void connect(SmartDevice device) {

        try {
            if (mScanner != null) {
                mScanner.stopScanDevice();
            }
            try {
                if (scanDialog != null && scanDialog.isShowing()) {
                    scanDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (device != null) {
                device.setPassword(Utils.getBLEPassword(this, device.getAddress(), null));
            }
            connectionManager.connect(device);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * A single shared info dialog. showAlertDialog reuses it while it is showing, so repeated scan
     * messages replace each other instead of stacking.
     */
    private AlertDialog alertDialog;

    /**
     * On the UI thread, shows message in the shared dialog. If a dialog is already visible, only
     * its text is replaced; otherwise a new one is built. An empty message gives the please-wait
     * text when an earlier dialog existed, and no text at all when none did.
     */
    private void showAlertDialog(final String message) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (alertDialog != null) {
                        if (!alertDialog.isShowing()) {
                            alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                            alertDialog.setTitle("Info");
                            if (TextUtils.isEmpty(message)) {
                                alertDialog.setMessage(getString(R.string.please_wait));
                            } else {
                                alertDialog.setMessage(message);
                            }
                            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        } else {
                            if (!TextUtils.isEmpty(message)) {
                                alertDialog.setMessage(message);
                            }
                        }
                    } else {
                        alertDialog = new AlertDialog.Builder(StoreDetailsActivity.this).create();
                        alertDialog.setTitle("Info");
                        if (!TextUtils.isEmpty(message)) {
                            alertDialog.setMessage(message);
                        }
                        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alertDialog.setCancelable(true);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
