/*
 * Talks to the SetupDevice.ashx endpoint for two jobs: fetching the serial, MAC address, model and
 * hardware version for a device, and marking a MAC address as assigned. Each call builds a form
 * from the stored bdToken and userName plus its own fields, and hands an HttpTask to the thread
 * pool. The task targets the base URL chosen by credentials.Prefix_Index. Results come back
 * through the given ICallback: onUpdate for status text, then onSuccess or onFailure.
 */
package com.zendeto.androidlelibrary.webservice;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.HarborCredentials;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.connectivity.DeviceDataUploadTask;
import com.zendeto.androidlelibrary.connectivity.HttpTask;
import com.zendeto.androidlelibrary.model.NewDeviceInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialNumberManager {

    private static final String TAG = SerialNumberManager.class.getName();
    /**
     * Both are kept for every request; the context feeds each DeviceDataUploadTask and the
     * SPreferences lookups.
     */
    private Context context = null;
    private HarborCredentials credentials = null;

    public SerialNumberManager(Context context, HarborCredentials credentials) {
        this.context = context;
        this.credentials = credentials;
    }

    /**
     * isForNewFactorySetup is a string flag. Only the exact, case-sensitive text "true" switches
     * the model to one derived from deviceType, and the flag is also sent to the server unchanged.
     */
    public void getDeviceSerial(final String deviceType, final String isForNewFactorySetup, final ICallback<NewDeviceInfoModel, Exception> callback) {

        HttpTask task = new HttpTask(credentials, new DeviceDataUploadTask(context) {
            @Override
            protected void onSuccess(org.json.JSONObject output) {
                callback.onUpdate("Parsing smart device serial list");

                NewDeviceInfoModel newDeviceInfoModel = new NewDeviceInfoModel();

                try {

                    String outputDeviceType = output.getString("DeviceType");
                    // The default model wraps the server's DeviceType, e.g. "ST" gives "SBB-ST10";
                    // the hardware version comes from the reply's Major and Minor.
                    String model = "SBB-" + outputDeviceType + "10";
                    int hwMajor = output.getInt("Major");
                    int hwMinor = output.getInt("Minor");

                    if (isForNewFactorySetup.equals("true")) {
                        // In factory setup the model is taken from deviceType instead, which must
                        // be at least eight characters long: its first eight characters, e.g.
                        // "SBC-SV1062" gives "SBC-SV10".
                        model = deviceType.substring(0, 8);

                        int modelLength = deviceType.length();
                        // When deviceType contains SBB or SBC and is longer than eight, the last
                        // two characters are single-digit major and minor and the rest is the
                        // model. For example, "SBC-SV1062" (length 10) gives model "SBC-SV10",
                        // major 6 and minor 2. Other strings keep the server's Major and Minor.
                        if (deviceType.indexOf("SBB") > -1 || deviceType.indexOf("SBC") > -1) {
                            if (modelLength > 8) {
                                model = deviceType.substring(0, (modelLength - 2));
                                hwMajor = Integer.parseInt(deviceType.substring(modelLength - 2, modelLength - 1));
                                hwMinor = Integer.parseInt(deviceType.substring(modelLength - 1, modelLength));
                            }
                        }

                    }

                    newDeviceInfoModel.Model = model;
                    newDeviceInfoModel.HwMajor = hwMajor;
                    newDeviceInfoModel.HwMinor = hwMinor;
                    newDeviceInfoModel.SerialNumber = output.getString("LabelSerialNumber");
                    newDeviceInfoModel.MacAddress = output.getString("MacAddress");
                } catch (JSONException e) {
                    MyBugfender.Log.e(TAG, e);
                    callback.onUpdate("Invalid serial number information");
                    callback.onFailure(e);

                    return;
                }

                callback.onSuccess(newDeviceInfoModel);
            }

            @Override
            protected void onFailure(Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                callback.onUpdate("Could not download smart device serial list");

                callback.onFailure(ex);
            }
        });

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(context)));
        nameValuePairs.add(new BasicNameValuePair("userName", SPreferences.getUserName(context)));
        nameValuePairs.add(new BasicNameValuePair("deviceType", deviceType));
        nameValuePairs.add(new BasicNameValuePair("isForNewFactorySetup", isForNewFactorySetup));

        // The last argument names the server action on the shared SetupDevice.ashx URL.
        task.executeFromThreadPool(Config.getBaseURL(credentials.Prefix_Index) + "Controllers/SetupDevice.ashx", nameValuePairs, "getSmartDeviceSerial");
    }

    public void updateDeviceSerial(final String macAddress, final String serailNumberPrefix, final ICallback<org.json.JSONObject, Exception> callback) {

        HttpTask task = new HttpTask(credentials, new DeviceDataUploadTask(context) {
            @Override
            protected void onSuccess(org.json.JSONObject output) {
                // The raw JSON reply is passed to the caller unparsed.
                callback.onUpdate(macAddress+" is assigned to true in DB");
                callback.onSuccess(output);
            }

            @Override
            protected void onFailure(Exception ex) {
                MyBugfender.Log.e(TAG, ex);
                callback.onUpdate(macAddress+" assignment failed in updating the DB");
                callback.onFailure(ex);
            }
        });

        // This status message is sent before the request is handed off, ahead of the success or
        // failure message.
        callback.onUpdate("Updating assigned true for :" +macAddress);
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("bdToken", SPreferences.getBdToken(context)));
        nameValuePairs.add(new BasicNameValuePair("userName", SPreferences.getUserName(context)));
        // The serial number prefix is optional; when it is null the parameter is left out of the
        // form rather than sent empty.
        if(serailNumberPrefix != null) {
            nameValuePairs.add(new BasicNameValuePair("serialNumberPrefix", serailNumberPrefix));
        }
        nameValuePairs.add(new BasicNameValuePair("macAddress", macAddress));

        task.executeFromThreadPool(Config.getBaseURL(credentials.Prefix_Index) + "Controllers/SetupDevice.ashx", nameValuePairs, "updateSmartDeviceSerial");
    }
}
