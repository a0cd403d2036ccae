/*
 * Drives one Bluetooth smart device from a sample screen. The device picked earlier is read from
 * the shared CommonUtils.smartDevice, wrapped in an InsigmaSmartDevice with this activity as its
 * SmartCallback, and connected as soon as the screen is created. Menu items start device
 * operations: event queries, data download, erase, the image table, and image download or delete.
 * Most of them check isDisconnected() before sending anything. Results come back through the
 * callback methods, and each UI change they make is posted with runOnUiThread. One progressDialog
 * field is shared by the connect, data download and image download paths, and isConnected records
 * whether the current connect attempt succeeded.
 */
package com.melreTia.sdksample;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.main.R;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.sdk.InsigmaSmartDevice;
import com.zendeto.androidlelibrary.sdk.SmartCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleConnect extends Activity implements SmartCallback {
    private static final String TAG = SampleConnect.class.getName();
    /**
     * Created once in onCreate and never reassigned; every device command and query in this class
     * goes through it.
     */
    private InsigmaSmartDevice insigmaSmartDevice = null;
    private SmartDevice smartDevice = null;
    private Handler mHandler = null;
    /**
     * Stays SmartTag when no device was handed over, and decides which menu items
     * onPrepareOptionsMenu shows.
     */
    private SmartDeviceType deviceType = SmartDeviceType.SmartTag;

    /**
     * Shared by the connect, data download and image download paths; showProgress replaces it with
     * a new dialog when the old one is no longer showing.
     */
    private ProgressDialog progressDialog;
    private ImageView img_ble_status = null;
    private TextView txt_devicestatus = null;
    private ListView lst_eventlist = null;
    /**
     * Set false by connect() before each attempt and true in onDeviceConnected;
     * onDeviceDisconnected reads it to decide whether to report a failed connection.
     */
    private boolean isConnected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device arrives through the static CommonUtils.smartDevice, so it must be set before
        // this activity starts; when it is null the title is left unchanged and deviceType stays
        // SmartTag.
        smartDevice = CommonUtils.smartDevice;
        if (smartDevice != null) {
            deviceType = smartDevice.getDeviceType();
            setTitle("" + smartDevice.getName());
        }
        setContentView(R.layout.sdk_activity_sampleconnet);
        // setStatusBarColor exists only from API 21, so older versions keep the default status
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        mHandler = new Handler(getMainLooper());
        // The activity registers itself as the callback, so the results of every device call below
        // arrive in the callback methods of this class.
        insigmaSmartDevice = new InsigmaSmartDevice(getApplicationContext(), smartDevice, this);
        img_ble_status = (ImageView) findViewById(R.id.img_ble_status);
        txt_devicestatus = (TextView) findViewById(R.id.txt_devicestatus);
        lst_eventlist = (ListView) findViewById(R.id.lst_eventlist);
        // connect() must come after the views are looked up, because it calls IsConnected, which
        // writes to img_ble_status and txt_devicestatus.
        connect();
    }

    /**
     * Only updates the status text, tint and icon; callers set the isConnected field separately.
     */
    private void IsConnected(boolean status) {
        if (status) {
            txt_devicestatus.setText("Device Status : CONNECTED");
            img_ble_status.setColorFilter(getResources().getColor(R.color.green));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_connected_black_24dp);
        } else {
            txt_devicestatus.setText("Device Status : DISCONNECTED");
            img_ble_status.setColorFilter(getResources().getColor(R.color.coke_red));
            img_ble_status.setImageResource(R.drawable.ic_bluetooth_disabled_black_24dp);
        }
    }

    /**
     * Starts a connection only when the wrapper reports it is disconnected. The outcome arrives
     * later through onDeviceConnected or onDeviceDisconnected, and both of them dismiss the
     * progress dialog shown here.
     */
    private void connect() {
        MyBugfender.Log.w(TAG, "connect");
        if (insigmaSmartDevice != null) {
            if (insigmaSmartDevice.isDisconnected()) {
                IsConnected(false);
                // Reset before the attempt, so a disconnect that arrives before any connect report
                // is shown as a failed connection.
                isConnected = false;
                showProgress("Connecting...");
                insigmaSmartDevice.connectDevice();
            } else {
                CommonUtils.showAlertDialog(SampleConnect.this, "Device Already Connected", null, false);
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Three beacon types hide the three event items, and only the two vision types show the
        // four image items. For example, a SmartTag shows the event items and hides the image
        // items, while a SecondGenerationSmartBeacon hides both groups.
        boolean isSmartVision = (deviceType == SmartDeviceType.SmartVision);
        boolean isSmartBeacon = (deviceType == SmartDeviceType.SmartBeacon
                || deviceType == SmartDeviceType.SecondGenerationSmartBeacon
                || deviceType == SmartDeviceType.ThirdPartyBeacon);
        boolean isSecondGenerationSmartVision = (deviceType == SmartDeviceType.SecondGenerationSmartVision);

        menu.findItem(R.id.menuitem_iseventdataavailable).setVisible(!isSmartBeacon);
        menu.findItem(R.id.menuitem_downloaddata).setVisible(!isSmartBeacon);
        menu.findItem(R.id.menuitem_eraseAllEvents).setVisible(!isSmartBeacon);
        menu.findItem(R.id.menuitem_isimagedataavailable).setVisible(isSmartVision || isSecondGenerationSmartVision);
        menu.findItem(R.id.menuitem_getimagesequencetable).setVisible(isSmartVision || isSecondGenerationSmartVision);
        menu.findItem(R.id.menuitem_downloadimagedataforsequence).setVisible(isSmartVision || isSecondGenerationSmartVision);
        menu.findItem(R.id.menuitem_deleteimagedataforsequence).setVisible(isSmartVision || isSecondGenerationSmartVision);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sdkcommands, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items that open a submenu go straight to the framework; every other item is dispatched
        // below and then still passed to super.
        if (item.getSubMenu() != null) {
            return super.onOptionsItemSelected(item);
        } else {
            int id = item.getItemId();
            switch (id) {
                case R.id.menuitem_connectdevice:
                    connect();
                    break;
                case R.id.menuitem_iseventdataavailable:
                    isEventDataAvailable();
                    break;
                case R.id.menuitem_downloaddata:
                    downloadData();
                    break;
                case R.id.menuitem_eraseAllEvents:
                    eraseAllEvents();
                    break;
                case R.id.menuitem_isimagedataavailable:
                    isImageDataAvailable();
                    break;
                case R.id.menuitem_getimagesequencetable:
                    getImageSequenceTable();
                    break;
                case R.id.menuitem_downloadimagedataforsequence:
                    downloadImageDataForSequence();
                    break;
                case R.id.menuitem_deleteimagedataforsequence:
                    deleteImageDataForSequence();
                    break;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The wrapper returns a boolean directly and the answer is shown at once; unlike the commands
     * below, this does not check the connection first.
     */
    private void isEventDataAvailable() {
        if (insigmaSmartDevice != null) {
            if (insigmaSmartDevice.isEventDataAvailable()) {
                CommonUtils.showAlertDialog(SampleConnect.this, "Event Data Available", null, false);
            } else {
                CommonUtils.showAlertDialog(SampleConnect.this, "Event Data Not Available", null, false);
            }
        }
    }

    /**
     * Results come back through onDataProgress, which updates the dialog text, and
     * onDataDownloaded, which dismisses the dialog and fills the list.
     */
    private void downloadData() {
        if (insigmaSmartDevice != null && insigmaSmartDevice.isDisconnected()) {
            CommonUtils.showAlertDialog(SampleConnect.this, "Device Disconnected, Please Reconnect", null, false);
        } else if (insigmaSmartDevice != null) {
            // A null message makes showProgress fall back to the please_wait string.
            showProgress(null);
            insigmaSmartDevice.downloadData();
        }
    }

    /**
     * No progress is shown here; the result arrives through onEraseAllEvents.
     */
    private void eraseAllEvents() {
        if (insigmaSmartDevice != null && insigmaSmartDevice.isDisconnected()) {
            CommonUtils.showAlertDialog(SampleConnect.this, "Device Disconnected, Please Reconnect", null, false);
        } else if (insigmaSmartDevice != null) {
            insigmaSmartDevice.eraseAllEvents();
        }
    }

    private void isImageDataAvailable() {
        if (insigmaSmartDevice != null) {
            if (insigmaSmartDevice.isImageDataAvailable()) {
                CommonUtils.showAlertDialog(SampleConnect.this, "Image Data Available", null, false);
            } else {
                CommonUtils.showAlertDialog(SampleConnect.this, "Image Data Not Available", null, false);
            }
        }
    }

    /**
     * The table arrives later through onImageSequenceTableDownloaded and is shown as raw JSON
     * text.
     */
    private void getImageSequenceTable() {
        if (insigmaSmartDevice != null && insigmaSmartDevice.isDisconnected()) {
            CommonUtils.showAlertDialog(SampleConnect.this, "Device Disconnected, Please Reconnect", null, false);
        } else if (insigmaSmartDevice != null) {
            insigmaSmartDevice.getImageSequenceTable();
        }
    }

    /**
     * Asks for a sequence number in a small dialog and requests that image; progress and the saved
     * file are handled in onImageDownload.
     */
    private void downloadImageDataForSequence() {
        // Any exception while building or showing the dialog is caught and printed, so the menu
        // action then does nothing visible.
        try {
            final Dialog dialog = new Dialog(SampleConnect.this);
            dialog.setContentView(R.layout.sdk_dialog_imagesequencenumber);
            dialog.setTitle("Download Image");
            final EditText edt_ImageSequenceNumber = (EditText) dialog.findViewById(R.id.edt_ImageSequenceNumber);
            final Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or whitespace-only input is rejected before any device check, and the
                    // dialog stays open for another try.
                    if (TextUtils.isEmpty(edt_ImageSequenceNumber.getText().toString().trim())) {
                        CommonUtils.showAlertDialog(SampleConnect.this, "Please fill data", null, false);
                    } else {
                        if (insigmaSmartDevice != null && insigmaSmartDevice.isDisconnected()) {
                            CommonUtils.showAlertDialog(SampleConnect.this, "Device Disconnected, Please Reconnect", null, false);
                        } else {
                            if (insigmaSmartDevice != null) {
                                // The input must be a decimal int; anything else gets an alert.
                                Integer sequenceNumber = CommonUtils.parseNumber(SampleConnect.this, edt_ImageSequenceNumber);
                                // On a parse failure the dialog stays open so the user can correct
                                // the number.
                                if (sequenceNumber == null) {
                                    return;
                                }
                                insigmaSmartDevice.downloadImageDataForSequence(sequenceNumber);
                            }
                            // The dialog closes once the request is sent, and also when the
                            // wrapper is null and nothing was sent.
                            dialog.dismiss();
                        }
                    }
                }
            });
            final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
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
     * Uses the same dialog layout and checks as downloadImageDataForSequence, but sends a delete
     * request whose outcome is reported through onImageDeleted.
     */
    private void deleteImageDataForSequence() {
        try {
            final Dialog dialog = new Dialog(SampleConnect.this);
            dialog.setContentView(R.layout.sdk_dialog_imagesequencenumber);
            dialog.setTitle("Delete Image");
            final EditText edt_ImageSequenceNumber = (EditText) dialog.findViewById(R.id.edt_ImageSequenceNumber);
            final Button btn_submit = (Button) dialog.findViewById(R.id.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(edt_ImageSequenceNumber.getText().toString().trim())) {
                        CommonUtils.showAlertDialog(SampleConnect.this, "Please fill data", null, false);
                    } else {
                        if (insigmaSmartDevice != null && insigmaSmartDevice.isDisconnected()) {
                            CommonUtils.showAlertDialog(SampleConnect.this, "Device Disconnected, Please Reconnect", null, false);
                        } else {
                            if (insigmaSmartDevice != null) {
                                Integer sequenceNumber = CommonUtils.parseNumber(SampleConnect.this, edt_ImageSequenceNumber);
                                if (sequenceNumber == null) {
                                    return;
                                }
                                insigmaSmartDevice.deleteImageDataForSequence(sequenceNumber);
                            }
                            dialog.dismiss();
                        }
                    }
                }
            });
            final Button btn_close = (Button) dialog.findViewById(R.id.btn_close);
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

    @Override
    public void onDeviceConnected(SmartDevice device) {
        // The flag is set before the UI post, so a disconnect that follows is not reported as a
        // failed connect.
        isConnected = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsConnected(true);
                dismissProgress();
            }
        });
    }

    @Override
    public void onDeviceDisconnected(SmartDevice device) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsConnected(false);
                dismissProgress();
                // The failure alert appears only when no successful connect was reported since the
                // last connect() call; a link that drops after connecting only updates the status.
                if (!isConnected)
                {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Connection Failed, this could be because of wrong password, device is too far, connection timeout", null, false);
                }

            }
        });
    }

    @Override
    public void onImageSequenceTableDownloaded(boolean isSuccess, JSONArray listData) {
        // Forwarded unchanged, because showImageSequenceTable makes its own UI-thread post.
        showImageSequenceTable(isSuccess, listData);
    }

    @Override
    public void onImageDeleted(boolean isDeleted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDeleted) {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Image Deleted", null, false);
                } else {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Image Fail To Delete", null, false);
                }
            }
        });
    }

    @Override
    public void onImageDownload(ByteArrayOutputStream rawData, Boolean completed, int packetId, int packetCount, int percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The size estimate counts 20 bytes per packet: 512 packets give 512 × 20 / 1024 =
                // 10.0 KB.
                float kbWeight = packetCount * 20.0F / 1024.0F;

                // On completion the dialog is dismissed first, and the failure and save branches
                // below then run in the same post.
                if ((completed == true)) {
                    if (progressDialog != null) {
                        dismissProgress();
                    }
                }
                if ((packetId == 0) && (packetCount == 0)) {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Image Fail To Download", null, false);
                } else {
                    // While packets are still arriving the dialog text is refreshed, for example
                    // to 10.0KB Size Image Download 45%.
                    if ((packetCount > 0) && (completed == false)) {
                        String Message = (packetCount == 0 ? "0" : kbWeight) + "KB Size Image Download " + percentage + "%";
                        showProgress(Message);
                    }
                    if ((completed == true) && (packetCount > 0)) {

                        // The whole buffered stream is passed to Utils.splitAndSave and is also
                        // written as vision.jpg under the same storage path.
                        String imagePath = SPreferences.getStoragePath(SampleConnect.this);
                        byte[] data = rawData.toByteArray();
                        Utils.splitAndSave(data, imagePath);

                        FileOutputStream fos = null;
                        try {
                            // remove the previous image before the new one is written
                            File file = new File(imagePath, "vision.jpg");
                            if (file.exists())
                                file.delete();

                            // Append is false, so the file is overwritten even if the delete above
                            // did not succeed.
                            fos = new FileOutputStream(imagePath + File.separator + "vision.jpg", false);
                            fos.write(data);

                        } catch (IOException e) {
                            // Write errors are only logged, and the image screen still opens
                            // below.
                            MyBugfender.Log.e(TAG,e);
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();

                                } catch (IOException e) {
                                    MyBugfender.Log.e(TAG,e);
                                }
                            }
                        }
                        // Opened after the write attempt, whether or not the write succeeded.
                        showImage();
                    }
                }
            }
        });
    }

    @Override
    public void onDataDownloaded(boolean isSuccess, ArrayList<BLETagModel> dataList) {
        // Both calls post to the UI thread, so this callback may arrive on any thread.
        dismissProgress();
        showEvents(isSuccess, dataList);
    }

    @Override
    public void onDataProgress(int currentIndex, int totalCount) {
        // With currentIndex 3 and totalCount 10 the dialog reads 3/10 Data Downloading...
        showProgress(currentIndex + "/" + totalCount + " Data Downloading...");
    }


    @Override
    public void onEraseAllEvents(boolean isSuccess) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Erase All Events Successfully.", null, false);
                } else {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Erase All Events Fail.", null, false);
                }
            }
        });
    }

    /**
     * The callbacks from here to onUpdateRssi are required by SmartCallback and are ignored by
     * this screen.
     */
    @Override
    public void onRemoteCommandsExecutionProcess(JSONObject commandResponse, int RCIndex, int RCCount) {

    }

    @Override
    public void onRemoteCommandsExecutionFinished(int statuscode, String message) {

    }

    @Override
    public void onUpdate(String message) {

    }

    @Override
    public void onLogUpdate(String message) {

    }

    @Override
    public void onUpdateFirmwareNumber(String firmwareNumber) {

    }

    @Override
    public void onUpdateRssi(int rssi, final int status,String Range) {

    }

    /**
     * Creates a dialog when none exists or when the previous one is no longer showing; otherwise
     * it only replaces the text of the visible one, so repeated progress updates reuse one dialog.
     * A null or empty message shows please_wait.
     */
    private void showProgress(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog = new ProgressDialog(SampleConnect.this);
                            if (TextUtils.isEmpty(message))
                                progressDialog.setMessage(getString(R.string.please_wait));
                            else
                                progressDialog.setMessage(message);
                            // The back key can cancel the dialog but a touch outside cannot;
                            // cancelling sends nothing to the device, so the operation is not
                            // stopped by this code.
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                        } else {
                            if (TextUtils.isEmpty(message))
                                progressDialog.setMessage(getString(R.string.please_wait));
                            else
                                progressDialog.setMessage(message);
                        }
                    } else {
                        progressDialog = new ProgressDialog(SampleConnect.this);
                        if (TextUtils.isEmpty(message))
                            progressDialog.setMessage(getString(R.string.please_wait));
                        else
                            progressDialog.setMessage(message);
                        progressDialog.setCancelable(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when no dialog was ever created, because the posted runnable checks for null.
     */
    private void dismissProgress() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed download or a null list shows an alert and leaves the list currently on screen
     * unchanged.
     */
    private void showEvents(final boolean isSuccess, final ArrayList<BLETagModel> dataList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess && dataList != null) {
                    // A new adapter is built for each successful download and replaces any earlier
                    // list.
                    SDKFoundDeviceListAdapter sdkFoundDeviceListAdapter = new SDKFoundDeviceListAdapter(smartDevice, new ArrayList<>(), SampleConnect.this);
                    sdkFoundDeviceListAdapter.setlist(dataList);
                    lst_eventlist.setAdapter(sdkFoundDeviceListAdapter);
                } else {
                    CommonUtils.showAlertDialog(SampleConnect.this, "Data Download Fail OR Data Not Available", null, false);
                }
            }
        });
    }

    private void showImageSequenceTable(final boolean isSuccess, final JSONArray listData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isSuccess && listData != null) {
                        CommonUtils.showAlertDialog(SampleConnect.this, "Image Sequence Table:\n\n" + listData.toString(), null, false);
                    } else {
                        CommonUtils.showAlertDialog(SampleConnect.this, "Image Sequence Table Fail To Download", null, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showImage() {
        // Starts SDKImageActivity with no extras; onImageDownload calls this only after it has
        // tried to write vision.jpg.
        Intent intent = new Intent(SampleConnect.this, SDKImageActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wrapper's onDestroy runs after super.onDestroy, whatever the connection state.
        if (insigmaSmartDevice != null)
            insigmaSmartDevice.onDestroy();
    }
}
