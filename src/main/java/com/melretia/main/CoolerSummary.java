/*
 * Shows the assets of one location and lets the user check them against a Bluetooth LE scan.
 * onCreate reads the location id and title from the launching intent and starts an HTTP request
 * for that location's asset list. On success, processFinish installs the layout and a
 * SummaryAdapter, and taps on rows open a detail screen. The Scan menu item starts a
 * BluetoothLeScanner with this activity as its callback. onDeviceFound pushes the scanner's device
 * list into the adapter, and onScanFinished restores the menu. summaryAdapter stays null until the
 * response arrives, so scanning and progress updates do nothing before then.
 */
package com.melreTia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melretia.common.LanguageUtils;
import com.melreTia.task.CoolerSummaryTask;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.config.AssetType;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.AssetInfoModel;

import java.util.ArrayList;

/**
 * Acts as the scanner's ScannerCallback, so scan results come back through onDeviceFound and
 * onScanFinished.
 */
public class CoolerSummary extends Activity implements ScannerCallback {

    private SummaryAdapter summaryAdapter;
    ListView list;
    String response = "";
    /**
     * Kept from onCreateOptionsMenu so that setRefreshActionButtonState can change menu items
     * later; it is null until the menu is created.
     */
    private Menu optionsMenu;
    private int locationId = 0;
    /**
     * Looked up only while a scan is running; it may be null, and updateProgressStatus checks for
     * that.
     */
    private TextView loadingText;
    private Language language = null;
    /**
     * Created lazily on the first scan and then reused; onDestroy stops it and clears it.
     */
    private BluetoothLeScanner mScanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = Language.getInstance(CoolerSummary.this, LanguageUtils.getLanguageFile());
        // Defaults to 0 when the extra is missing, and the request is still sent with
        // locationId=0.
        locationId = getIntent().getIntExtra("locationId", 0);
        this.setTitle(getIntent().getStringExtra("name"));
        // The activity sets no content view here; the layout is installed only when the asset list
        // arrives in processFinish.
        final HttpTask task = new HttpTask(Common.harborCredentials, new CoolerSummaryTask(CoolerSummary.this) {

            @Override
            protected void onSuccess(ArrayList<AssetInfoModel> output) {
                processFinish(output);
            }
        });
        // The base URL is chosen by the stored prefix index. Only the user name is URL-encoded
        // before it is appended, while locationId and bdToken go in as they are. The query asks
        // for every asset (limit=0), sorted by AssetId in descending order.
        task.executeFromThreadPool(Config.getBaseURL(SPreferences.getPrefix_Index(getApplicationContext())) + "Controllers/AssetInfo.ashx?action=list&asArray=0&limit=0&sort=AssetId&dir=DESC&locationId=" + locationId + "&bdToken=" + SPreferences.getBdToken(CoolerSummary.this) + "&userName=" + Utils.getURLEncode(SPreferences.getUserName(CoolerSummary.this)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.summary_list, menu);
        // The titles come from the language file, with English text as the fallback when a key is
        // missing.
        MenuItem action_stop_scan = menu.findItem(R.id.action_stop_scan);
        MenuItem a_More = menu.findItem(R.id.a_More);
        MenuItem action_scan = menu.findItem(R.id.action_scan);

        action_stop_scan.setTitle(language.get("VHMenuStop", "Stop"));
        a_More.setTitle(language.get("VHMenuMore", "More"));
        action_scan.setTitle(language.get("VHMenuScan", "Scan"));
        return true;
    }

    /**
     * Posts to the UI thread so that scanner callbacks on other threads can call it. Text is
     * dropped when no progress view was found.
     */
    private void updateProgressStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingText != null) {
                    loadingText.setText(text);
                }
            }
        });
    }

    /**
     * When true, puts a progress view in place of the More item and shows Stop. When false, or
     * before the adapter exists, removes the progress view, hides Stop and stops any scan.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.a_More);
            if (refreshItem != null) {


                // Needs the adapter too: before the asset list has loaded, even a true value takes
                // the stop branch.
                if (refreshing && summaryAdapter != null) {
                    refreshItem.setActionView(R.layout.actionbar_progess);
                    optionsMenu.findItem(R.id.action_stop_scan).setVisible(true);
                    // Looked up after the action view is set, so a view inflated into the action
                    // bar can be found.
                    loadingText = (TextView) findViewById(R.id.progress_text);
                    if (loadingText != null) {
                        loadingText.setText(language.get("VHLoading", "Loading"));
                    }
                    // Item status is reset and redrawn before the scan begins, so old results are
                    // not shown while the new scan runs.
                    summaryAdapter.resetCoolerItemStatus();
                    summaryAdapter.notifyDataSetChanged();
                    updateProgressStatus(language.get("VHScanning", "Scanning") + "...");
                } else {
                    refreshItem.setActionView(null);
                    optionsMenu.findItem(R.id.action_stop_scan).setVisible(false);
                    if (mScanner != null) {
                        mScanner.stopScanDevice();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            // Stop goes through the false branch, which also stops the scanner.
            case R.id.action_stop_scan:
                setRefreshActionButtonState(false);
                break;
            case R.id.action_scan:

                // Checks run in a set order: LE support first, then whether Bluetooth is on, and
                // only then the scan. A failed check shows a dialog or a prompt and starts
                // nothing.
                if (!BluetoothUtils.isBluetoothLeSupported(getApplicationContext())) {
                    Common.showBluetoothDialog(language.get("VHAlert",
                            "Alert"), language.get(
                            "VHBluetoothLENotSupported",
                            "Bluetooth LE not supported"), this);
                } else {
                    if (!BluetoothUtils.isBluetoothOn(getApplicationContext())) {
                        BluetoothUtils
                                .askUserToEnableBluetoothIfNeeded(CoolerSummary.this);
                    } else if (summaryAdapter != null) {
                        summaryAdapter.updateCoolerStatus();
                        summaryAdapter.notifyDataSetChanged();
                        setRefreshActionButtonState(true);
                        // A single scanner is reused for later scans, because mScanner is only set
                        // while it is null.
                        if (mScanner == null) {
                            mScanner = new BluetoothLeScanner("CoolerSummary", this,
                                    getApplicationContext(), false, SPreferences.getIsLimitLocation(
                                    getApplicationContext()));
                        }
                        // ScanType.SmartDevices limits the scan to the library's smart devices.
                        // Results come back through onDeviceFound and onScanFinished.
                        mScanner.startScanDevice(10000, true,
                                ScanType.SmartDevices);
                    }
                }
                break;
            default:
                break;
        }
        // Every path ends in the superclass call, so its result is what gets returned, even for
        // handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from the HTTP task's onSuccess. Each call replaces the layout, the adapter and the
     * click listener with new ones built from this list.
     */
    public void processFinish(ArrayList<AssetInfoModel> modelClass) {
        setContentView(R.layout.summary_list);

        summaryAdapter = new SummaryAdapter(this, modelClass);
        list = (ListView) findViewById(R.id.summarylist);

        list.setAdapter(summaryAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AssetInfoModel rec = (AssetInfoModel) summaryAdapter
                        .getItem(position);

                // A row whose AssetTypeId equals the WENDING_MACHINE type opens
                // ItemMetrixActivity; every other type opens ItemDetailActivity. The same extras
                // are sent either way.
                Intent itemDetailIntent = new Intent(CoolerSummary.this,
                        AssetType.WENDING_MACHINE.getType() == rec.AssetTypeId ? ItemMetrixActivity.class
                                : ItemDetailActivity.class);
                itemDetailIntent.putExtra("assetId", rec.AssetId);
                itemDetailIntent.putExtra("isFound", rec.Found);
                itemDetailIntent.putExtra("isScaned", rec.Scanned);
                itemDetailIntent.putExtra("btdevice", rec.Device);
                itemDetailIntent.putExtra("serialNumber",
                        rec.SerialNumber);
                startActivity(itemDetailIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan is stopped and the field cleared so that the next scan builds a new scanner.
        if (mScanner != null) {
            mScanner.stopScanDevice();
            mScanner = null;
        }
    }

    @Override
    public void onDeviceFound(BluetoothLeScanner scanner,
                              final BluetoothLeDeviceStore mDeviceStore,
                              SmartDevice device, Context currentContext,
                              boolean isConnectionLess,
                              SmartDeviceModel smartDeviceModel) {
        // The callback may arrive off the UI thread, so the adapter is refreshed on the UI thread.
        // Callbacks that come before the asset list has loaded are ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (summaryAdapter != null && mDeviceStore != null) {
                    // Each callback passes the store's whole device list, not just the new device,
                    // so the adapter is rebuilt from every device seen so far.
                    summaryAdapter.refreshMyAdapter(mDeviceStore.getDeviceList());
                    summaryAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onScanFinished(BluetoothLeScanner scanner,
                               BluetoothLeDeviceStore mDeviceStore, Context currentContext,
                               boolean isConnectionLess) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This already runs on the UI thread, so the status text is set at once, before
                // the next line clears the progress view and stops the scanner.
                updateProgressStatus(language.get("VHScanCompleted", "Scan Completed") + "...");

                setRefreshActionButtonState(false);
            }
        });
    }
}
