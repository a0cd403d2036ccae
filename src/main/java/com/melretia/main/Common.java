/*
 * Gathers static helpers shared by the app's screens: alert dialogs posted to the UI thread, two
 * in-memory logs (a general message log and a list of virtual hub devices seen over BLE) that each
 * go through an optional adapter so the UI refreshes, cooler summary rendering, chart and legend
 * building, byte, hex and CRC conversions, zipping, push-notification registration, offline
 * association storage and a battery-optimisation check. All state is held in static fields, so
 * every screen sees the same lists, listeners, credentials and cached display scale. Adapters must
 * be registered with the setters before updates arrive if the views are to be notified.
 * subscribeForNotifications must run first, because it sets the messaging and hub objects that the
 * background registration uses.
 */
package com.melreTia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.melreTia.adapter.LeDeviceListAdapter;
import com.melreTia.adapter.MessageListAdapter;
import com.melreTia.adapter.VirtualHubDeviceListAdapter;
import com.melretia.common.AppInfoUtils;
import com.melretia.common.LanguageUtils;
import com.melreTia.common.Message;
import com.melreTia.common.MessageList;
import com.melreTia.common.VirtualHubMessage;
import com.melreTia.common.VirtualHubMessageList;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.AssetType;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.date.CustomDateDeserializer;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.AssetInfoModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.StockDetailModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.MultipleCategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class Common {
    private final static String TAG = Common.class.getName();

    public static final int downloadDeviceDataDelay = 0;
    public static final int commandDelay = 0;
    public static final int SCANTIME = 10000;
    public static LeDeviceListAdapter mLeDeviceListAdapter;
    /**
     * Newest entries go to index 0 (see addToMessageList), so the list reads newest first.
     */
    private static final MessageList mMessageList = new MessageList(100);
    /**
     * Stays null until a screen registers one with setMessageListAdapter; while it is null, new
     * log entries go straight into mMessageList.
     */
    private static MessageListAdapter mMessageListAdapter = null;
    private static final VirtualHubMessageList mVirtualHubMessageList = new VirtualHubMessageList(100);
    private static VirtualHubDeviceListAdapter mVirtualHubDeviceListAdapter = null;
    /**
     * Holds the last text broadcast by updateVirtualHubStatus(String), written only after every
     * listener has been notified.
     */
    public static String lastUpdatedMessage = "";
    public static HarborCredentials harborCredentials;
    public static String smartDeviceSerialPrefix = null;
    public static int AndroidAppMustUpdateVersionCode = 0;
    public static int AndroidAppShouldUpdateVersionCode = 0;
    public static final int emptyProduct = 18;
    public static int apnPacket = 0;
    public static int stmDfuCommandTimeout = 120000;
    public static ArrayList<String> apnList = new ArrayList<String>();

    /**
     * Written by the OK handler in connectWithPassword just before the device connects, so it
     * holds the last non-empty password the user entered.
     */
    public static String bleTagPassword;
    public static final int scanRepeatTime = 30000;
    public static final int DFU_SCANTIME = 120000;

    /**
     * Both local constants are 12000, so the manufacturer check yields the same value either way
     * and only matters if the two diverge; the context argument is not read.
     */
    public static final synchronized int getVHScanTimeOut(Context context) {
        int NORMAL_SCANTIME = 12000;
        int BLUEBIRD_SCANTIME = 12000;

        if (!AppInfoUtils.getDeviceManufacturer().equalsIgnoreCase("Bluebird"))
            return NORMAL_SCANTIME;
        else
            return BLUEBIRD_SCANTIME;
    }

    /**
     * When a server reply's "success" flag is false, shows its message (the server-down message
     * when it has none) and returns true, so the caller changes nothing locally.
     */
    public static boolean showIfRefused(Activity activity, JSONObject jsonObject) throws JSONException {
        // A reply with no "success" key, or a null reply, counts as accepted and returns false.
        // getBoolean throws JSONException when the key holds something that is not a boolean.
        if (jsonObject != null && jsonObject.has("success") && !jsonObject.getBoolean("success")) {
            String Message = jsonObject.has("message") ? jsonObject.getString("message") : null;
            showAlertDialog(activity, TextUtils.isEmpty(Message) ? activity.getString(R.string.server_down_message) : Message, null, false);
            return true;
        }
        return false;
    }

    //To display error dialog
    public static final synchronized void showAlertDialog(Activity activity, String message, String buttontext, boolean finishActivity) {
        try {
            // This check is repeated inside the Runnable because runOnUiThread may run it later,
            // after the activity has started finishing, and building a dialog on a finishing
            // activity fails.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        if (activity != null && !activity.isFinishing()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            // Concatenating with an empty string turns a null message into the
                            // text "null" rather than throwing.
                            builder.setMessage("" + message);

                            // A dialog that will finish the activity cannot be dismissed with
                            // Back, so the user must press the button and the finish always
                            // happens.
                            if (finishActivity)
                                builder.setCancelable(false);
                            else
                                builder.setCancelable(true);

                            // The button label comes from the language file under the key "OK",
                            // with "Ok" used when the key is missing; a caller-supplied buttontext
                            // takes priority.
                            String s = Language.getInstance(activity, LanguageUtils.getLanguageFile()).get("OK", "Ok");
                            builder.setPositiveButton((buttontext != null ? buttontext : s),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                if (dialog != null)
                                                    dialog.dismiss();

                                                // The activity is finished only on the positive
                                                // button, and only if it is not already finishing,
                                                // so a second finish is never requested.
                                                if (finishActivity && activity != null && !activity.isFinishing()) {
                                                    activity.finish();
                                                }

                                            } catch (Exception e) {
                                                MyBugfender.Log.e(TAG, e);
                                            }
                                        }
                                    });

                            AlertDialog alert = builder.create();

                            // Touching outside never dismisses the dialog in either mode; only
                            // Back differs, and it is allowed only when the activity will not be
                            // finished.
                            if (finishActivity) {
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(false);
                            } else {
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(true);
                            }

                            alert.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }


    //To display error dialog
    public static final synchronized void showAlertDialog(Activity activity, String title,
                                                          String message, String buttontext,
                                                          boolean isCancelable, DialogInterface.OnClickListener listener) {
        try {
            if (activity != null && !activity.isFinishing()) {
                // The caller's listener decides what happens on the button press; no finishing or
                // dismissal logic is added here, unlike the overload above.
                activity.runOnUiThread(new Runnable() {

                    public void run() {

                        if (activity != null && !activity.isFinishing()) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                            // A null or empty title leaves the dialog without a title bar instead
                            // of showing an empty one.
                            if (!TextUtils.isEmpty(title))
                                builder.setTitle(title);

                            builder.setMessage("" + message);

                            if (isCancelable)
                                builder.setCancelable(true);
                            else
                                builder.setCancelable(false);

                            String s = Language.getInstance(activity, LanguageUtils.getLanguageFile()).get("OK", "Ok");

                            builder.setPositiveButton((buttontext != null ? buttontext : s),
                                    listener);

                            AlertDialog alert = builder.create();

                            if (isCancelable) {
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(true);
                            } else {
                                alert.setCanceledOnTouchOutside(false);
                                alert.setCancelable(false);
                            }

                            alert.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Returns the live static list itself, so changes the caller makes are seen by every other
     * user of it.
     */
    public static MessageList getLogList() {
        return mMessageList;
    }

    public static void setMessageListAdapter(MessageListAdapter adapter) {
        mMessageListAdapter = adapter;
    }

    /**
     * With an adapter registered, the insert goes through it so the bound view is notified;
     * otherwise the entry goes straight into the static list and shows once an adapter is attached
     * to that list.
     */
    public static void addToMessageList(String source, Date date, String message) {
        Message msg = new Message(source, date, message);
        if (mMessageListAdapter != null)
            mMessageListAdapter.insert(msg, 0);
        else
            mMessageList.add(0, msg);
    }

    public static VirtualHubMessageList getVirtualHubMessageList() {
        return mVirtualHubMessageList;
    }

    public static void setVirtualHubListAdapter(VirtualHubDeviceListAdapter adapter) {
        mVirtualHubDeviceListAdapter = adapter;
    }

    /**
     * Clears the backing list directly, then notifies the adapter, if one is set, so the view does
     * not keep showing the removed rows.
     */
    public static void clearVirtualHubList() {
        mVirtualHubMessageList.clear();
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    //region VirtualHub Status Update
    private static List<IUpdateMessageListener> virtualHubStatusListeners = new ArrayList<IUpdateMessageListener>();

    /**
     * The contains check keeps a listener from being registered twice and so from being notified
     * twice per update.
     */
    public static void addVirtualHubStatusListener(IUpdateMessageListener listener) {
        if (!virtualHubStatusListeners.contains(listener)) {
            virtualHubStatusListeners.add(listener);
        }

    }

    public static void removeVirtualHubStatusListener(IUpdateMessageListener listener) {
        virtualHubStatusListeners.remove(listener);
    }

    /**
     * Listeners are called in registration order on the caller's thread. A listener must not add
     * or remove listeners from inside update(), because the enhanced for over the ArrayList would
     * then throw ConcurrentModificationException.
     */
    public static void updateVirtualHubStatus(String message) {
        for (IUpdateMessageListener listener : virtualHubStatusListeners) {
            listener.update(message);
        }
        lastUpdatedMessage = message;
    }

    /**
     * Clears the updating flag on every entry, for example when a scan stops, and then refreshes
     * the view if an adapter is set.
     */
    public static void resetVirtualHubStatus() {

        int len = mVirtualHubMessageList.size();
        for (int i = 0; i < len; ++i) {
            mVirtualHubMessageList.get(i).setUpdating(false);
        }
        if (mVirtualHubDeviceListAdapter != null)
            mVirtualHubDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the entry for the device by MAC address, creates one only for a scan record, applies
     * the fields for the given update type, marks this entry as the one being updated and every
     * other entry as not updating, then refreshes the adapter. A null device is ignored, and any
     * exception is printed and swallowed so a bad update cannot break the scan callback.
     */
    public static void updateVirtualHubStatus(SmartDevice device, VirtualHubUpdateType updateType, VirtualHubUpdateData data) {
        if (device != null) {
            try {
                VirtualHubMessage msg = null;
                boolean isNew = false;
                /* search device in VH list */
                String macAddress = device.getAddress();
                if (mVirtualHubMessageList != null) {
                    // One pass both finds the match, compared case-insensitively, and clears the
                    // updating flag on every other entry. If two entries share the MAC, the last
                    // one wins.
                    for (int i = 0, len = mVirtualHubMessageList.size(); i < len; ++i) {
                        if (mVirtualHubMessageList.get(i).getMacAddress().equalsIgnoreCase(macAddress))
                            msg = mVirtualHubMessageList.get(i);
                        else
                            mVirtualHubMessageList.get(i).setUpdating(false);
                    }
                }
                // Messages, data-download or image-download updates for a device that has no entry
                // yet are dropped; only a scan record can add a row.
                if (msg == null) {
                    if (updateType != VirtualHubUpdateType.ScanRecord)
                        return;
                    msg = new VirtualHubMessage();
                    isNew = true;
                }
                // Name, address and colour are refreshed on every update type, so a renamed device
                // or a new colour shows on the next event of any kind.
                msg.setDeviceName(device.getName(), device.getDeviceTypeId());
                msg.setMacAddress(device.getAddress());
                msg.setUpdating(true);
                if (data != null && data.Color != null)
                    msg.setColor(data.Color);

                // A scan record resets the data and image status columns to empty, so download
                // progress from an earlier connection is not shown against a fresh advertisement.
                switch (updateType) {
                    case ScanRecord:
                        msg.setTags(getTags(device));
                        msg.setRssi(Integer.toString(device.getRssi()));

                /*Check for device image*/
                        if (device.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE) {
                            // Only SmartVision devices report image availability, as "Img" or
                            // "NoImg"; every other type gets an empty image column.
                            if (device.getDeviceType() == SmartDeviceType.SmartVision) {
                                msg.setDeviceImage(device.isImageDataAvailable() ? "Img" : "NoImg");
                            } else {
                                msg.setDeviceImage("");
                            }
                        } else {
                            msg.setDeviceImage("");
                        }

                        msg.setDeviceData("");
                        msg.setDeviceDataStatus("");
                        msg.setDeviceImageStatus("");
                        break;
                    case Message:
                        if (data != null)
                            msg.setDeviceStatus(data.DeviceStatus);
                        break;
                    case DataDownload:
                        if (data != null) {
                            msg.setDeviceData(Integer.toString(data.DataCount));
                            msg.setDeviceDataStatus(Integer.toString(data.DataIndex));
                        }
                        break;
                    case ImageDownload:
                        if (data != null)
                            msg.setDeviceImageStatus(data.ImageStatus);
                        break;
                }
                // A new entry is added through the adapter when one is set, so the row appears at
                // once, or else straight into the static list.
                if (isNew) {
                    if (mVirtualHubDeviceListAdapter != null)
                        mVirtualHubDeviceListAdapter.add(msg);
                    else
                        mVirtualHubMessageList.add(msg);
                }
                if (mVirtualHubDeviceListAdapter != null)
                    mVirtualHubDeviceListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a one-element list for either the standby status or the take-picture status. If the
     * matching command has already run in this session, the caller's latest value is used;
     * otherwise the flag the device currently reports is used, shown via Boolean.toString as
     * "true" or "false".
     */
    public static ArrayList<CommandDataModel> getStandByAndTakePictureStatusData(SmartDevice smartDevice, boolean forStandBy, boolean standByCommandExecuted, String latestStandByValue, boolean takePictureCommandExecuted, String latestTakePictureValue) {

        ArrayList<CommandDataModel> dataForStandBy = new ArrayList<CommandDataModel>();
        CommandDataModel cmdDataForStandBy = new CommandDataModel();

        cmdDataForStandBy.Command = (forStandBy) ? Commands.READ_STANDBY_STATUS : Commands.READ_TAKE_PICTURE_STATUS;

        String value;
        if (forStandBy) {
            value = (standByCommandExecuted) ? latestStandByValue : smartDevice.isStandByControlStatus().toString();
        } else {
            value = (takePictureCommandExecuted) ? latestTakePictureValue : smartDevice.isTakePictureEnable().toString();
        }

        cmdDataForStandBy.Data = value;
        cmdDataForStandBy.Title = (forStandBy) ? "StandBy Status" : "Take Picture Status";
        cmdDataForStandBy.StatusId = 1;

        dataForStandBy.add(cmdDataForStandBy);

        return dataForStandBy;
    }

    /**
     * Builds a comma-separated flag string that always ends with Open or Close for smart devices.
     * For example, a non-SmartVision device with a health event, image data and the door open
     * gives "Health,Image,Open". Wellington devices give "Wellington", and any other BLE type
     * gives an empty string.
     */
    private static String getTags(SmartDevice smartCoolerDevice) {
        String tags = "";

        if (smartCoolerDevice.getBLEType() == SmartDevice.BLETYPE.SMART_DEVICE) {
            /* Health */
            tags = (smartCoolerDevice.isHealthEventAvailable() ? "Health," : "");
            /* Motion */
            tags += (smartCoolerDevice.isMotionEventAvailable() ? "Motion," : "");
            /* StandBy */
            tags += (smartCoolerDevice.isStandByControlStatus() ? "Standby," : "");
            /*Door State*/
            tags += (smartCoolerDevice.isDoorTimeout() ? "Door Timeout," : "");
            // Only SmartVision devices get a picture tag, and they always get one ("Pic," or "No
            // Pic,"), so the flag's absence is also shown.
            if (smartCoolerDevice.getDeviceType() == SmartDeviceType.SmartVision)
                tags += (smartCoolerDevice.isTakePictureEnable() ? "Pic," : "No Pic,");
            tags += (smartCoolerDevice.isImageDataAvailable() ? "Image," : "");
            tags += (smartCoolerDevice.isDoorOpen() ? "Open" : "Close");
        } else if (smartCoolerDevice.getBLEType() == SmartDevice.BLETYPE.WELLINGTON_DEVICE) {
            tags += "Wellington";
        }
        return tags;
    }
    //endregion

    public static Gson getGsonBuilder(boolean ignoreTransientNull) {
        // Every Gson built here parses Date fields with CustomDateDeserializer, whichever mode is
        // chosen.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new CustomDateDeserializer());
        // Gson skips both transient and static fields by default.
        // excludeFieldsWithModifiers(TRANSIENT) replaces that default, so in the true mode only
        // transient fields are skipped and static fields are processed too.
        return ignoreTransientNull ? gsonBuilder.excludeFieldsWithModifiers(Modifier.TRANSIENT).create() : gsonBuilder.create();
    }


    /**
     * Offers a Settings button that asks the system to switch Bluetooth on and a Cancel button
     * that only closes the dialog.
     */
    public static void showBluetoothDialog(final String title, final String msg,
                                           final Activity activity) {

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                public void run() {

                    if (activity != null) {
                        final Language language = Language.getInstance(activity, LanguageUtils.getLanguageFile());

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                activity);

                        dialogBuilder.setPositiveButton(language.get("VHSettings", "Settings"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if (dialog != null)
                                                dialog.dismiss();

                                            Intent enableIntent = new Intent(
                                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            // The result comes back to the given activity's
                                            // onActivityResult with request code 1000, which that
                                            // activity has to match to learn whether Bluetooth was
                                            // enabled.
                                            activity.startActivityForResult(enableIntent, 1000);
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });

                        dialogBuilder.setNegativeButton(language.get("CANCEL", "Cancel"),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                MyBugfender.Log.e(TAG, e);
                                            }
                                        }
                                    }
                                });

                        dialogBuilder.setTitle(title);
                        dialogBuilder.setMessage(msg);

                        dialogBuilder.show();
                    }
                }
            });
        }
    }

    /**
     * The fields are package-private and must all be bound to views before addCalibrationValues
     * runs, since it sets text, colour or visibility on every one of them.
     */
    public static class CoolerItemViewHolder {
        TextView tempratureTextView, lightTextView,
                tempratureTextView_row2, summary_purity_txt,
                summary_purity_txt_row2, summary_stock_txt,
                summary_stock_txt_row2, summary_light_txt_row2;
        ImageView tempImageView, lightImageView,
                summary_purity_img, summary_stock_img;

    }

    /**
     * Fills a cooler summary row. Temperature and light always get a value, label, colour and
     * icon. The purity and stock cells are shown and filled only when an image has been processed
     * for the cooler and the asset is not a WENDING_MACHINE; otherwise those cells are hidden.
     */
    public static void addCalibrationValues(CoolerItemViewHolder view, AssetInfoModel coolerItem) {
            /*1st row*/

        float lightIntensity = coolerItem.LightIntensity;
        view.tempratureTextView.setText(Float.toString(coolerItem.Temperature));
        view.lightTextView.setText(Float.toString(lightIntensity));

        view.tempratureTextView.setTextColor(Color.RED);
        view.tempratureTextView_row2.setTextColor(Color.RED);
        // Readings below 35.6 or above 39.2 stay red. Only readings between these two bounds, both
        // included, switch to black with the in-range icon.
        if (coolerItem.Temperature < 35.6F) {
            view.tempratureTextView_row2.setText("Too Low");
            view.tempImageView.setImageResource(R.drawable.lowtemp);
        } else if (coolerItem.Temperature > 39.2F) {
            view.tempratureTextView_row2.setText("Too Hot");
            view.tempImageView.setImageResource(R.drawable.hightemp);
        } else {
            view.tempratureTextView_row2.setText("In range");
            view.tempratureTextView.setTextColor(Color.BLACK);
            view.tempratureTextView_row2.setTextColor(Color.BLACK);
            view.tempImageView.setImageResource(R.drawable.inrangetemp);
        }

        view.summary_light_txt_row2.setTextColor(Color.RED);
        view.lightTextView.setTextColor(Color.RED);
        // Light above 15 is Bright and black. Above 5 and up to 15 is Too Low, and 5 or less is
        // Dark, both left red.
        if (lightIntensity > 15) {
            view.summary_light_txt_row2.setText("Bright");
            view.summary_light_txt_row2.setTextColor(Color.BLACK);
            view.lightTextView.setTextColor(Color.BLACK);
            view.lightImageView.setImageResource(R.drawable.brightlight);
        } else if (lightIntensity > 5) {
            view.summary_light_txt_row2.setText("Too Low");
            view.lightImageView.setImageResource(R.drawable.lowlight);
        } else {
            view.summary_light_txt_row2.setText("Dark");
            view.lightImageView.setImageResource(R.drawable.darklight);
        }
                   /* Computed Values */
                   /*Image Processed Values and Values set only if image algo is enable for the cooler*/
        if ((coolerItem.LatestProcessedImageId != 0) && (coolerItem.AssetTypeId != AssetType.WENDING_MACHINE.getType())) {
            view.summary_purity_img.setVisibility(View.VISIBLE);
            view.summary_stock_img.setVisibility(View.VISIBLE);
            view.summary_purity_txt.setVisibility(View.VISIBLE);
            view.summary_stock_txt.setVisibility(View.VISIBLE);
            view.summary_purity_txt_row2.setVisibility(View.VISIBLE);
            view.summary_stock_txt_row2.setVisibility(View.VISIBLE);
            // stock is the count of own products: total stock less foreign products. For example,
            // Stock 20 with ForeignProduct 5 gives 15.
            int stock = coolerItem.Stock - coolerItem.ForeignProduct;
            int foreignProduct = coolerItem.ForeignProduct;

            // Capacity is columns times shelves. For example, 4 columns by 5 shelves gives 20
            // spaces.
            int spaces = coolerItem.Columns * coolerItem.Shelves;

            if (stock > 0 && spaces > 0) {
                // Both percentages use integer division before Math.round, so they are truncated.
                // With stock 15, Stock 20 and 20 spaces: purity 1500/20 = 75 and stock 1500/20 =
                // 75. The stock > 0 check also keeps Stock from being zero here.
                long purityPerc = Math.round(((stock * 100) / coolerItem.Stock));
                long stockPerc = Math.round(((stock * 100) / spaces));
                view.summary_purity_txt.setText(Long.toString(purityPerc) + "%");

                if (foreignProduct == 0) {
                    view.summary_purity_txt.setTextColor(Color.BLACK);
                    view.summary_purity_txt_row2.setTextColor(Color.BLACK);
                } else {
                    view.summary_purity_txt.setTextColor(Color.RED);
                    view.summary_purity_txt_row2.setTextColor(Color.RED);
                }
                view.summary_purity_txt_row2.setText("Pure");

                view.summary_stock_txt.setText(Long.toString(stockPerc) + "%");

                view.summary_stock_txt.setTextColor(Color.BLACK);
                view.summary_stock_txt.setTextColor(Color.RED);
                view.summary_stock_txt_row2.setTextColor(Color.RED);
                // The stock cells turn black once own products fill at least 60% of the spaces,
                // using integer maths. With 20 spaces the bar is 12, so 15 passes.
                if (stock >= (spaces * 60) / 100) {
                    view.summary_stock_txt.setTextColor(Color.BLACK);
                    view.summary_stock_txt_row2.setTextColor(Color.BLACK);
                }
                // Continuing the example, a stockPerc of 75 falls in the 51 to 75 band and shows
                // stock75. The bands are up to 25, up to 50, up to 75, and above 75.
                if (stockPerc <= 25)
                    view.summary_stock_img.setImageResource(R.drawable.stock25);
                else if ((stockPerc > 25) && (stockPerc <= 50))
                    view.summary_stock_img.setImageResource(R.drawable.stock50);
                else if ((stockPerc > 50) && (stockPerc <= 75))
                    view.summary_stock_img.setImageResource(R.drawable.stock75);
                else if (stockPerc > 75)
                    view.summary_stock_img.setImageResource(R.drawable.stock100);

                if ((purityPerc > 25) && (purityPerc <= 50))
                    view.summary_purity_img.setImageResource(R.drawable.purity50);
                else if ((purityPerc > 50) && (purityPerc <= 75))
                    view.summary_purity_img.setImageResource(R.drawable.purity75);
                else if (purityPerc > 75)
                    view.summary_purity_img.setImageResource(R.drawable.purity100);
            } else {
                // With no own stock or no spaces, the row shows 100% pure and a stock of "0" in
                // black, so neither percentage is computed and there is no division by zero.
                view.summary_purity_txt.setText("100%");
                view.summary_purity_txt_row2.setText("Pure");
                view.summary_purity_txt_row2.setTextColor(Color.BLACK);
                view.summary_purity_img.setImageResource(R.drawable.purity100);
                view.summary_stock_txt.setText("0");
                view.summary_stock_txt.setTextColor(Color.BLACK);
                view.summary_stock_txt_row2.setTextColor(Color.BLACK);
            }
            view.summary_stock_txt_row2.setText("SoS");
        } else {
            view.summary_purity_img.setVisibility(View.GONE);
            view.summary_stock_img.setVisibility(View.GONE);
            view.summary_purity_txt.setVisibility(View.GONE);
            view.summary_stock_txt.setVisibility(View.GONE);
            view.summary_purity_txt_row2.setVisibility(View.GONE);
            view.summary_stock_txt_row2.setVisibility(View.GONE);

        }

    }

    /**
     * Behaves like the first showAlertDialog overload but adds a title. The whole Runnable body is
     * also guarded, so an error while building the dialog on the UI thread is logged instead of
     * crashing.
     */
    public static void showAlertDialog(final String title, final String msg,
                                       final Activity activity, final boolean finishActivity) {
        try {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                    activity);

                            Language language = Language.getInstance(activity, LanguageUtils.getLanguageFile());

                            if (dialogBuilder != null) {
                                if (finishActivity)
                                    dialogBuilder.setCancelable(false);
                                else
                                    dialogBuilder.setCancelable(true);

                                dialogBuilder.setPositiveButton(language.get("OK", "Ok"),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    if (dialog != null)
                                                        dialog.dismiss();

                                                    if (finishActivity && activity != null && !activity.isFinishing()) {

                                                        activity.finish();
                                                    }
                                                } catch (Exception e) {
                                                    MyBugfender.Log.e(TAG, e);
                                                }
                                            }
                                        });

                                dialogBuilder.setTitle(title);
                                dialogBuilder.setMessage(msg);

                                AlertDialog alertDialog = dialogBuilder.create();

                                if (alertDialog != null) {

                                    if (finishActivity) {
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.setCancelable(false);
                                    } else {
                                        alertDialog.setCanceledOnTouchOutside(false);
                                        alertDialog.setCancelable(true);
                                    }

                                    alertDialog.show();
                                }
                            }

                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }

                });
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Adds one series renderer per colour, in array order, so colours[i] paints the i-th slice of
     * each ring of the chart.
     */
    public static DefaultRenderer buildCategoryRenderer(int[] colors) {
        DefaultRenderer renderer = new DefaultRenderer();

        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        int margins[] = {20, 30, 15, 0};
        renderer.setMargins(margins);
        for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    /**
     * Each values entry becomes one ring, labelled with consecutive numbers starting at 2007 and
     * using titles.get(k) as its slice names. titles must have at least as many entries as values,
     * or get(k) throws IndexOutOfBoundsException.
     */
    public static MultipleCategorySeries buildMultipleCategoryDataset(String title,
                                                                      List<String[]> titles,
                                                                      List<double[]> values) {
        MultipleCategorySeries series = new MultipleCategorySeries(title);

        int k = 0;

        for (double[] value : values) {
            series.add(2007 + k + "", titles.get(k), value);
            k++;
        }
        return series;
    }

    /**
     * Combines buildCategoryRenderer and buildMultipleCategoryDataset into a doughnut chart on a
     * white background with slice labels shown and no built-in legend. The view is sized to the
     * parent's width and its own content height.
     */
    public static GraphicalView createDistributionCharts(int[] graphColors, List<String[]> titles,
                                                         List<double[]> values, Context context) {
        DefaultRenderer renderer = buildCategoryRenderer(graphColors);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);

        renderer.setLabelsColor(Color.GRAY);
        renderer.setPanEnabled(false);
        renderer.setShowLabels(true);
        renderer.setShowLegend(false);
        GraphicalView mChartView;

        mChartView = ChartFactory.getDoughnutChartView(context,
                buildMultipleCategoryDataset("Product Distribution", titles, values),
                renderer);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        mChartView.setLayoutParams(params);
        return mChartView;
    }

    /**
     * Lays the stock details out row by row, each cell holding a product name above an oval colour
     * marker. stockDetails must hold at least rowCount × columnCount entries, since it is read by
     * a running index with no bounds check.
     */
    public static TableLayout createTableLayout(List<StockDetailModel> stockDetails, int rowCount, int columnCount,
                                                String[] Titles, int[] graphColors, Context context) {

        TableLayout.LayoutParams tableLayoutParams;
        tableLayoutParams = new TableLayout.LayoutParams();
        tableLayoutParams.width = TableLayout.LayoutParams.MATCH_PARENT;
        tableLayoutParams.height = TableLayout.LayoutParams.WRAP_CONTENT;

        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setBackgroundColor(Color.WHITE);
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(4, 0, 4, 10);

        TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams();
        // One params object with a fixed height of 70 pixels is shared by every cell in every row.
        tableRowParams.height = 70;
        int productIndex = 0;
        for (int i = 0; i < rowCount; i++) {
            TableRow tableRow = new TableRow(context);
            for (int j = 0; j < columnCount; j++) {
                // productIndex keeps counting across rows, so cell (i, j) shows entry i ×
                // columnCount + j. For example, row 1, column 2 of a 3-column table is entry 5.
                StockDetailModel detail = stockDetails.get(productIndex);
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                textView.setText(detail.Name);
                // Foreign products are written in blue so they stand apart from own products,
                // which are black.
                textView.setTextColor((detail.IsForeignProduct) ? Color.BLUE : Color.BLACK);
                textView.setPadding(5, 2, 5, 2);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(6);

                LinearLayout layout = new LinearLayout(context);
                layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                layout.setOrientation(LinearLayout.VERTICAL);
                ShapeDrawable legendMarker = new ShapeDrawable(new OvalShape());
                // An empty GraphColor falls back to #FF0000. Any other value must be a colour
                // string that Color.parseColor accepts, or it throws IllegalArgumentException, and
                // a null GraphColor throws NullPointerException.
                legendMarker.getPaint().setColor(Color.parseColor((detail.GraphColor.equalsIgnoreCase("")) ? "#FF0000" : detail.GraphColor));
                legendMarker.getPaint().setStyle(Paint.Style.FILL);
                legendMarker.getPaint().setAntiAlias(true);
                legendMarker.setIntrinsicHeight((int) Common.dpToPx(context, 10));
                legendMarker.setIntrinsicWidth((int) Common.dpToPx(context, 10));


                ImageView iv = new ImageView(context);
                iv.setImageDrawable(legendMarker);


                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                iv.setLayoutParams(lp);

                layout.addView(textView);
                layout.addView(iv);

                tableRow.addView(layout, tableRowParams);
                productIndex++;
            }
            tableLayout.addView(tableRow, tableLayoutParams);
        }
        return tableLayout;
    }

    /**
     * Caches the display scale after the first lookup; zero means it has not been computed yet.
     */
    private static float scale = 0;

    private static float getScale(Context context) {
        // densityDpi / 160 is the factor from dp to pixels. For example, 480 dpi gives 3.0, so
        // dpToPx(context, 10) returns 30. The first context's display fixes the value for the rest
        // of the process.
        if (scale == 0)
            scale = (float) context.getResources().getDisplayMetrics().densityDpi / 160f;
        return scale;
    }

    /**
     * Returns a fresh one-element filter array. Passing it to setFilters replaces any filters the
     * field already had.
     */
    public static InputFilter[] getFilter(int length) {
        InputFilter FilterArray[] = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        return FilterArray;
    }

    /**
     * Prompts for a BLE device password on the UI thread. A non-empty entry is stored in
     * bleTagPassword and on the device before connect is called, so the connection attempt uses
     * it. Cancel, or OK with an empty field, closes the dialog without connecting.
     */
    public static void connectWithPassword(final Activity activity, final LayoutInflater inflater, final SmartDeviceManager connectionManager, final SmartDevice device) {

        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (activity != null && inflater != null) {
                            Language language = Language.getInstance(activity, LanguageUtils.getLanguageFile());

                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);

                            alert.setTitle(language.get("VHPasswordRequired", "Password required"));

                            View view = inflater.inflate(R.layout.command_input_dialog, null);

                            TableRow row1 = (TableRow) view.findViewById(R.id.row1);
                            final TextView label1 = (TextView) view
                                    .findViewById(R.id.input1_title);
                            final EditText input = (EditText) view
                                    .findViewById(R.id.input1_value);
                            // Entry is capped at 19 characters, and the password input type
                            // together with the transformation method masks what is typed.
                            input.setFilters(Common.getFilter(19));

                            input.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            input.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());

                            row1.setVisibility(View.VISIBLE);

                            label1.setText(language.get("PasswordHint", "Password"));
                            alert.setView(view);

                            alert.setPositiveButton(language.get("OK", "Ok"), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String val = input.getText().toString();
                                    if (!val.isEmpty()) {
                                        Common.bleTagPassword = val;
                                        device.setPassword(val);
                                        connectionManager.connect(device);
                                    }
                                }
                            });

                            alert.setNegativeButton(language.get("CANCEL", "Cancel"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    return;
                                }
                            });
                            alert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Copies the password's bytes, in the platform default charset, into a 16-byte buffer that is
     * zero-padded on the right. For example, "abc" gives 61 62 63 followed by 13 zero bytes. Input
     * longer than 16 bytes throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] getPassword(String password) {
        byte[] buffer = new byte[16];
        byte[] passBuff = password.getBytes();
        for (int i = 0; i < passBuff.length; i++)
            buffer[i] = passBuff[i];
        return buffer;
    }

    /**
     * Same layout as getPassword but in a 6-byte buffer: shorter text is zero-padded, and text
     * longer than 6 bytes throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] getLatLong(String LatLong) {
        byte[] buffer = new byte[6];
        byte[] passBuff = LatLong.getBytes();
        for (int i = 0; i < passBuff.length; i++)
            buffer[i] = passBuff[i];
        return buffer;
    }

    /**
     * ByteBuffer defaults to big-endian, so 258 becomes {0x00, 0x00, 0x01, 0x02}.
     */
    public static byte[] getIntBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * Reads two hex digits per byte, high nibble first. For example, "0A1f" becomes {0x0A, 0x1F}.
     * An odd-length string throws StringIndexOutOfBoundsException on the last, unpaired digit.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                    .digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Scales by the cached density from getScale. The result is a float that callers cast to int,
     * which truncates.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * getScale(context);
    }

    // Azure Notification Hub subscription
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Set by subscribeForNotifications and read later by the background registration, so it is
     * null until that method has run.
     */
    private static GoogleCloudMessaging gcm;

    private static NotificationHub hub;

    /**
     * Filled as a side effect of subscribeForNotifications, so it stays null until that runs.
     */
    public static TelephonyManager telephonyManager;

    /**
     * Hooks IotNotificationHandler up to incoming pushes, builds the messaging and hub clients,
     * then starts registration in the background. The order matters, because
     * registerWithNotificationHubs reads gcm and hub. Any failure is logged and leaves the app
     * unsubscribed.
     */
    public static void subscribeForNotifications(Context context)
    {
        try {
            NotificationsManager.handleNotifications(context, SENDER_ID, IotNotificationHandler.class);

            gcm = GoogleCloudMessaging.getInstance(context);
            String connectionString = Utils.getConnectionStringForNotification();

            hub = new NotificationHub(Utils.getNotificationHub(), connectionString, context);

            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            registerWithNotificationHubs();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    @SuppressWarnings(value = "unchecked")
    private static void registerWithNotificationHubs() {
        // Registration runs on an AsyncTask because both register calls do network I/O, which
        // Android does not allow on the main thread. The exception returned on failure is ignored,
        // since no onPostExecute is defined.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    // Gets a device registration id from the messaging service and registers it
                    // with the hub under the built tag, so pushes sent to that tag reach this
                    // device.
                    String regid = gcm.register(SENDER_ID);

                    String tags = "SalesRepId:" + Long.toString(10);
                    hub.register(regid, tags);
                }
                catch(Exception e)
                {
                    MyBugfender.Log.e(TAG, e);
                    return e;
                }
                return null;
            }
        }.execute(null, null, null);
    }

    /**
     * Writes each byte as two lowercase hex digits, with & 0xff keeping negative bytes from
     * sign-extending. For example, {0x0A, (byte) 0xFF} gives "0aff". This is the inverse of
     * hexStringToByteArray.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte temp : bytes) {
            sb.append(String.format("%02x", temp & 0xff));
        }
        return sb.toString();
    }

    /**
     * <p>
     * Zips a file at a location and places the resulting zip file at the toLocation
     * Example: zipFile("/users/downloads/file.txt", "/user/sdcard/myZipFile.zip");
     * </p>
     *
     * @param _files       : Names of the files that need to be zipped
     * @param zipFileName : Destination of the file compressed
     */
    public static void zip(String[] _files, String zipFileName) {
        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        try {
            int BUFFER = 2048;

            FileOutputStream dest = new FileOutputStream(zipFileName);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                // Each entry is named after the text following the last '/'. Two inputs with the
                // same file name in different folders would collide, and ZipOutputStream throws on
                // a duplicate entry.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                // Each input is closed once it has been copied. The finally block closes origin
                // again, which covers an exception thrown partway through a file; closing an
                // already-closed buffered stream is harmless.
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            // A failure on any file stops the loop, leaving a zip with only the earlier entries,
            // and is only logged, so the caller cannot tell that the archive is incomplete.
            MyBugfender.Log.e(TAG, e);
        } finally {
            try {
                if (origin != null)
                    origin.close();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    /**
     * Computes CRC-16/MODBUS, least significant bit first, with start value 0xFFFF and reflected
     * polynomial 0xA001 (the bit-reversed form of 0x8005). For example, the ASCII bytes
     * "123456789" give 0x4B37. The result always fits in 16 bits.
     */
    public static int getCRC(int crc_rem, byte[] data) {
        // initial value
        int crc = 0xffff;
        //Constant
        int polynomial = 0xa001;
        int i;
        for (int pos = 0; pos < data.length; pos++) {
            crc ^= data[pos] & 0xff;    // XOR byte into least sig. byte of crc
            for (i = 8; i != 0; i--) {    // Loop over each bit
                if ((crc & 0x0001) != 0) {      // If the LSB is set
                    crc >>= 1;                    // Shift right and XOR 0xA001
                    crc ^= polynomial;
                } else                          // Else LSB is not set
                    crc >>= 1;                    // Just shift right
            }
        }
        // The register is returned as is, with no final XOR or byte swap, so the result's low byte
        // is the first byte of the CRC as MODBUS sends it.
        return crc;
    }

    /**
     * Limits the field to 32 characters and wipes the whole field as soon as any character that is
     * not a hex digit appears.
     */
    public static void HexValidator(final TextView field) {
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> validValues = Arrays.asList("A", "a", "B", "b", "C", "c", "D", "d", "E", "e", "F", "f",
                        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
                for (int i = 0; i < s.length(); i++) {
                    // A single bad character clears everything, not just that character. The
                    // setText call runs this watcher again with empty text, which passes the
                    // check.
                    if (!validValues.contains(Character.toString(s.charAt(i)))) {
                        field.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Turns a Date-parsable string into "hh:mm AM/PM" in 12-hour form. For example, "01/02/2020
     * 02:05:00 PM" parses to 14:05 and gives "02:05 PM". The AM/PM marker is copied from the
     * input's last two characters, not worked out from the parsed hour.
     */
    public static String getFormattedTimeString(String value) {
        Date date;


        try {
            date = new Date(value);
        } catch (Exception e) {
            // An unparseable input falls back to a fixed default date so a time can still be
            // produced. The AM/PM text is still taken from the original input.
            date = new Date("01/01/1970 05:30:00 AM");
            MyBugfender.Log.e(TAG, e);
        }

        String hours = null;

        // Hours 13 to 23 have 12 subtracted. Hour 12 stays "12" and hour 0 becomes "00", and
        // single digits get a leading zero.
        if (date.getHours() > 12) {

            if (String.valueOf(date.getHours() - 12).length() == 1)
                hours = "0" + String.valueOf(date.getHours() - 12);
            else
                hours = String.valueOf(date.getHours() - 12);
        } else {
            if (String.valueOf(date.getHours()).length() == 1)
                hours = "0" + String.valueOf(date.getHours());
            else
                hours = String.valueOf(date.getHours());
        }
        String s = (String.valueOf(date.getMinutes()).length() == 1) ? "0" + String.valueOf(date.getMinutes()) : String.valueOf(date.getMinutes());

        // An input shorter than two characters throws StringIndexOutOfBoundsException here, and
        // that exception is not caught.
        String amPm = value.substring(value.length() - 2).trim();

        String finalTimeValue = hours + ":" + s + " " + amPm; // 10:35 AM
        return finalTimeValue;
    }

    /**
     * Returns {hour 0 to 23, minute} of the parsed time.
     */
    public static int[] getMinMaxValueForTimeValidation(String value) {

        int returnValue[] = new int[2];

        // Unlike getFormattedTimeString, there is no fallback here: an unparseable string throws
        // IllegalArgumentException to the caller.
        Date date = new Date(value);

        returnValue[0] = date.getHours();
        returnValue[1] = date.getMinutes();

        return returnValue;
    }

    /**
     * Same all-or-nothing hex check as HexValidator, but with the length limit chosen by the
     * caller.
     */
    public static void CustomHexValidator(final TextView field, int length) {
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<String> validValues = Arrays.asList("A", "a", "B", "b", "C", "c", "D", "d", "E", "e", "F", "f",
                        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
                for (int i = 0; i < s.length(); i++) {
                    if (!validValues.contains(Character.toString(s.charAt(i)))) {
                        field.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Saves a local device-to-cooler link with store and smart device ids set to 0. The timestamp
     * is recorded in GMT as "MM/dd/yyyy hh:mm:ss a", a 12-hour clock with a marker in the default
     * locale. Any failure, including in save, is only logged.
     */
    public static void CreateOfflineAssociation(final String macAddress, final String coolerId, final Context context) {
        try {
            SqLiteAssignedDeviceModel sqLiteAssignedDeviceModel = new SqLiteAssignedDeviceModel();

            sqLiteAssignedDeviceModel.setCoolerId(coolerId);
            sqLiteAssignedDeviceModel.setMacAddress(macAddress);
            sqLiteAssignedDeviceModel.setStoreId(0);
            sqLiteAssignedDeviceModel.setSmartDeviceId(0);

            //record insert time in GMT
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String gmtTime = dateFormat.format(new Date());

            sqLiteAssignedDeviceModel.setAssociatedOn(gmtTime);

            sqLiteAssignedDeviceModel.save(context);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Returns true when the app is already exempt from Doze battery optimisation, or when the
     * device runs below Android 6.0, where Doze does not exist.
     */
    public static final boolean isDozeWhiteListing(Activity activity) {

        try {

            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return true;
            }

            Intent intent = new Intent();
            final String packageName = activity.getPackageName();
            PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

            // If the app is not exempt, the system request screen is opened and false is returned
            // at once. The user's choice is not awaited, so a caller has to check again later, for
            // example on resume.
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                return true;
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyBugfender.Log.e(TAG, e);
        }

        // Also reached when any step throws, so a failure is reported as not exempt.
        return false;
    }
}
