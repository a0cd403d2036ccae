/*
 * Static helpers for the cooler and smart-device association and quality-check screens: screen
 * navigation, logout, serial-number validation, a server lookup of association state, local
 * storage of QC results, and localized status messages. The class keeps no state of its own.
 * Logout and the pending-upload check read and write shared preferences and the local
 * assigned-device table through SPreferences and the SQLite models. The validators,
 * getAssociationResponse, saveQCInfo and the three message builders all work with the same cooler
 * SN, BTSN and numeric error-type values, and the ERROR_TYPE constants name the codes the builders
 * switch on.
 */
package com.melreTia.frigoglass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.LanguageUtils;
import com.melreTia.ffmbparaset.FFMBParaSetBTSNScan;
import com.melretia.frigoglass.qc.FGCoolerCheck;
import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.melretia.frigoglass.qc.FGSmartDeviceCheck;
import com.melretia.frigoglass.qc.QCDetails;
import com.melretia.frigoglass.qc.QCOverview;
import com.melreTia.main.Common;
import com.melretia.main.Login;
import com.melretia.services.BackgroundService;
import com.melreTia.services.UploadDataService;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.connectivity.HttpTaskSynchronized;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FrigoglassUtils {

    /**
     * Log tag passed with every exception this class sends to Bugfender.
     */
    private static final String TAG = "FrigoglassUtils";
    /**
     * Error-type codes 0 to 15. getDisplayAlertMessage handles 0 and 3 to 11,
     * getDisplayAlertMessageForSmartDeviceCheck handles 0, 12 and 13, and
     * getDisplayAlertMessageForCoolerCheck handles 0, 14 and 15. No builder here has a case for 1
     * or 2, so those codes produce an empty message.
     */
    public static final int ERROR_TYPE_SUCCESS = 0;
    public static final int ERROR_TYPE_ONE = 1;
    public static final int ERROR_TYPE_TWO = 2;
    public static final int ERROR_TYPE_THREE = 3;
    public static final int ERROR_TYPE_FOUR = 4;
    public static final int ERROR_TYPE_FIVE = 5;
    public static final int ERROR_TYPE_SIX = 6;
    public static final int ERROR_TYPE_SEVEN = 7;
    public static final int ERROR_TYPE_EIGHT = 8;
    public static final int ERROR_TYPE_NINE = 9;
    public static final int ERROR_TYPE_TEN = 10;
    public static final int ERROR_TYPE_ELEVEN = 11;
    public static final int ERROR_TYPE_TWELVE = 12;
    public static final int ERROR_TYPE_THIRTEEN = 13;
    public static final int ERROR_TYPE_FOURTEEN = 14;
    public static final int ERROR_TYPE_FIFTEEN = 15;
    /**
     * QC mode values; saveQCInfo always records QC_ONLINE, whatever mode the calling screen runs
     * in.
     */
    public static final int QC_ONLINE = 1;
    public static final int QC_OFFLINE = 2;
    /**
     * Intent extra key that startQCDetails and startQCOverview use to pass the QC mode int to the
     * next screen.
     */
    public static final String QC_TYPE = "qc_type";
    /**
     * Relative endpoint path that getAssociationResponse appends to the base URL chosen by the
     * stored prefix index.
     */
    public static final String QC_CHECK_URL = "Controllers/mobilev2/association/infoV2";

    /**
     * Asks the package manager which activities can handle the intent. MATCH_DEFAULT_ONLY keeps
     * only those declaring the default category, which is what an implicit startActivity call
     * would resolve to, so true means at least one such activity exists.
     */
    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Logs out after an optional confirmation. With checkAssociation true and assigned-device rows
     * still stored, it blocks logout and offers the upload screen instead. With checkAssociation
     * true and nothing pending, it asks "Are you sure?". With checkAssociation false, it logs out
     * at once. Nothing happens for a null or finishing activity.
     */
    public static final void Logout(final Activity activity, final boolean checkAssociation) {
        if (activity != null && !activity.isFinishing()) {
            // The work is posted to the UI thread because the dialogs must be built and shown
            // there, so this method can also be called from a background thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Language language = Language.getInstance(activity, LanguageUtils.getLanguageFile());
                    // The database query runs first as the left operand, so the assigned-device
                    // table is read even when checkAssociation is false and the result is not
                    // used.
                    if (isNeedToUploadAssociation(activity) && checkAssociation) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        // Touching outside and the Back key are both disabled, so the dialog
                        // closes only through its Yes or No button.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(language.get("LogoutTitle", "Logout!"));
                        alertDialog.setMessage(language.get("FrigoMustUploadAssociationData", "You Must Have To Upload Association Data on Server For Doing Logout."));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                language.get("YES", "Yes"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The activity may have finished while the dialog was
                                        // open, so this is checked again before navigating.
                                        if (!activity.isFinishing()) {
                                            // Yes does not log out. It opens the upload screen as
                                            // the root of a fresh task and finishes this activity,
                                            // so the user must upload the pending data and then
                                            // log out again.
                                            Intent intent = new Intent(activity, com.melretia.frigoglass.FGUploadAssociationData.class);
                                            intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        }
                                    }
                                });
                        // No only dismisses the dialog and leaves the session untouched. A dismiss
                        // failure is logged rather than thrown.
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                language.get("NO", "No"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });
                        alertDialog.show();
                    } else if (checkAssociation) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(language.get("LogoutTitle", "Logout!"));
                        alertDialog.setMessage(language.get("FrigoAreYouSure", "Are You Sure?"));
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                language.get("YES", "Yes"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        doLogout(activity);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                                language.get("NO", "No"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            MyBugfender.Log.e(TAG, e);
                                        }
                                    }
                                });
                        alertDialog.show();
                    } else {
                        // With checkAssociation false, the logout skips both the dialog and the
                        // pending-data check.
                        doLogout(activity);
                    }
                }
            });

        }
    }

    /**
     * Performs the logout itself. It persists logout and stop flags, clears the bdToken that
     * getAssociationResponse sends with each request, stops both background services, and restarts
     * the app at Login.
     */
    private static final void doLogout(Activity activity) {
        if (activity != null) {
            SPreferences.setIsLogout(activity, true);
            SPreferences.setIsStop(activity, true);
            SPreferences.setBdToken(activity, "");
            // Stopping the services is wrapped in a try so that a failure there is logged and the
            // user is still sent to Login.
            try {
                // stop already run service
                activity.getApplicationContext().stopService(
                        new Intent(activity.getApplicationContext(), BackgroundService.class));
                activity.getApplicationContext().stopService(
                        new Intent(activity.getApplicationContext(), UploadDataService.class));
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            if (!activity.isFinishing()) {
                Intent intent = new Intent(activity, Login.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from Login
                // cannot return to a screen from the logged-out session.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    /**
     * Restarts the flow at device selection as the only activity in a new task and finishes the
     * caller.
     */
    public static final void goToHome(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, com.melretia.frigoglass.FGDeviceSelection.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Same pattern as goToHome, but the new root is the Bluetooth serial scan screen of the
     * parameter-setting flow.
     */
    public static final void goToHomeFixFFA(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, FFMBParaSetBTSNScan.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Opens the online QC serial-entry screen as a fresh task root. The target and flags are the
     * same as in goToOnlineQC.
     */
    public static final void goToQCHome(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, FGCoolerSNOnlineQC.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Unlike the goTo*Home methods, this keeps the existing back stack and only replaces the
     * current activity. No QC_TYPE extra is added, so the overview gets whatever default it reads
     * for a missing key.
     */
    public static void gotoQCOverview(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, QCOverview.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void gotoQCDetails(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, QCDetails.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void startSmartDeviceCheck(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, FGSmartDeviceCheck.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void startCoolerCheck(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, FGCoolerCheck.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Like gotoQCDetails, but the QC mode is passed under QC_TYPE. For example, startQCDetails(a,
     * QC_ONLINE) puts 1 in the extra.
     */
    public static void startQCDetails(Activity activity, int qcType) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, QCDetails.class);
            intent.putExtra(QC_TYPE, qcType);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static void startQCOverview(Activity activity, int qcType) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, QCOverview.class);
            intent.putExtra(QC_TYPE, qcType);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public static final void goToOnlineQC(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, FGCoolerSNOnlineQC.class);
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Opens the upload screen on top of the existing stack and finishes the caller. Unlike the Yes
     * path in Logout, the task is not cleared here.
     */
    public static final void goToUploadAssociationData(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, com.melretia.frigoglass.FGUploadAssociationData.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * The caller is not finished, so it stays beneath the info screen and comes back when that
     * screen closes.
     */
    public static final void goToFailAssociationInfo(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, com.melretia.frigoglass.FGFailAssociationInfo.class);
            activity.startActivity(intent);
        }
    }

    public static final void goToSuccessAssociationInfo(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, com.melretia.frigoglass.FGSuccessAssociationInfo.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns true only when Bluetooth is on and the device supports Bluetooth LE. Both values are
     * read before the optional enable prompt, so a user who turns Bluetooth on from that prompt
     * still gets false from this call.
     */
    public static final boolean checkBluetooth(Activity activity, boolean ask) {
        boolean mIsBluetoothOn = BluetoothUtils.isBluetoothOn(activity);
        boolean mIsBluetoothLePresent = BluetoothUtils.isBluetoothLeSupported(activity);
        if (ask) {
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(activity);
        }

        return (mIsBluetoothOn && mIsBluetoothLePresent);
    }

    /**
     * Returns true, meaning invalid, unless the serial is 3 to 18 characters long, contains only
     * ASCII letters and digits, and has only digits from the third character on. For example,
     * "AB1234" and "A12345" are valid, while "AB12C4", "AB", "AB-123" and any 19-character value
     * are invalid.
     */
    public static final boolean isWrongCoolerSN(String CoolerSN) {
        boolean isWrongCoolerSN = true;
        try {
            if (!TextUtils.isEmpty(CoolerSN) && CoolerSN.length() <= 18) {
                Pattern p = Pattern.compile("[^A-Za-z0-9]");
                Matcher m = p.matcher(CoolerSN);
                if (!m.find()) {
                    // The first two characters may be letters or digits. Only the tail starting at
                    // index 2 must be numeric, and a serial of length 2 or less never reaches this
                    // check, so it stays invalid.
                    int SN_DIGIT_START_INDEX = 2;
                    if (CoolerSN.length() > SN_DIGIT_START_INDEX) {
                        String SN_Digit = CoolerSN.substring(SN_DIGIT_START_INDEX, CoolerSN.length());
                        Pattern p_digit = Pattern.compile("[^0-9]");
                        Matcher m_digit = p_digit.matcher(SN_Digit);
                        isWrongCoolerSN = m_digit.find();
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            isWrongCoolerSN = false;
        }
        return isWrongCoolerSN;
    }

    /**
     * A BTSN is invalid when it is null, empty or contains any character other than 0 to 9.
     * "123456" passes, and both "12A4" and "-12" fail. No length limit is applied.
     */
    public static final boolean isWrongBTSN(String BTSN) {
        boolean isWrongBTSN = false;
        try {
            if (TextUtils.isEmpty(BTSN)) {
                isWrongBTSN = true;
            } else {
                Pattern p = Pattern.compile("[^0-9]");
                Matcher m = p.matcher(BTSN);
                isWrongBTSN = m.find();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            isWrongBTSN = false;
        }
        return isWrongBTSN;
    }

    /**
     * True when the local assigned-device table has at least one row, which Logout treats as
     * association data still to be uploaded. A null or empty list gives false. The activity must
     * be non-null because its application context is dereferenced.
     */
    public static final boolean isNeedToUploadAssociation(Activity activity) {
        List<SqLiteAssignedDeviceModel> sqLiteAssignedDeviceModelList = new SqLiteAssignedDeviceModel().list(activity.getApplicationContext());

        if (sqLiteAssignedDeviceModelList != null && sqLiteAssignedDeviceModelList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one QC result row and saves it to the local database, always stamped as QC_ONLINE and
     * with the current date and date-time.
     */
    public static void saveQCInfo(Context context, String coolerSN, String BTSN, String associatedCoolerSN, String associatedSmartDeviceSN, String Message, int ErrorType){
        SqLiteQCInfoModel model = new SqLiteQCInfoModel();
        model.setCoolerSN(coolerSN);
        model.setBTSN(BTSN);
        // The MAC address is derived from the BTSN parsed as a decimal long. A BTSN that is not
        // numeric, or that is too large for a long, makes parseLong throw NumberFormatException,
        // and nothing here catches it, so no row is saved.
        model.setMacAddress(Utils.getMacFormat(Utils.getSerialToMac(Long.valueOf(Long.parseLong(BTSN)))));
        model.setErrorType(ErrorType);
        model.setQcType(QC_ONLINE);
        model.setDate(DateUtils.getDateFormat("yyyy-MM-dd", new Date()));
        model.setDateTime(DateUtils.getDateFormat("yyyy-MM-dd HH:mm:ss a", new Date()));
        model.setMessage(Message);
        model.setAssociatedCoolerSN(associatedCoolerSN);
        model.setAssociatedSmartDeviceSN(associatedSmartDeviceSN);
        model.save(context);
    }

    /**
     * Posts one cooler/BTSN pair to the association endpoint and returns the raw HttpModel, or
     * null if building or sending the request throws. The data field holds a one-element JSON
     * array, for example
     * [{"AssetSerialNumber":"AB1234","DeviceSerialNumber":"123456","ForScan":"1"}].
     */
    public static HttpModel getAssociationResponse(Context context, String CoolerSN, String BTSN, boolean isForScan){
        try{
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("AssetSerialNumber", CoolerSN);
            jsonObject.put("DeviceSerialNumber", BTSN);
            // ForScan is sent as the string "1" or "0", not as a JSON boolean.
            jsonObject.put("ForScan", isForScan ? "1" : "0");
            array.put(jsonObject);

            HttpTaskSynchronized httpTaskSynchronized = new HttpTaskSynchronized(
                    Common.harborCredentials);

            // 60 seconds, expressed in milliseconds.
            httpTaskSynchronized.setConnectionTimeout(60 * 1000);

            List<NameValuePair> nameValuePairsNew = new ArrayList<NameValuePair>();
            // The session token saved in preferences goes with every request. After doLogout it is
            // the empty string.
            nameValuePairsNew.add(new BasicNameValuePair(
                    "bdToken", SPreferences.getBdToken(context)));
            nameValuePairsNew.add(new BasicNameValuePair(
                    "data", array.toString()));

            // The base URL depends on the stored prefix index, so the same relative path can reach
            // different servers.
            String urlNew = Config.getBaseURL(SPreferences.getPrefix_Index(context)) + QC_CHECK_URL;

            // doInBackground is called here as an ordinary method, so the request runs on
            // whichever thread calls getAssociationResponse.
            return httpTaskSynchronized.doInBackground(urlNew, nameValuePairsNew, "");

        }catch(Exception e){
            MyBugfender.Log.e(TAG, e);
        }
        return null;
    }

    /**
     * Maps an association error type to a localized sentence. The suffix-1 arguments are the
     * scanned smart device and cooler, and the suffix-2 arguments are the cooler or smart device
     * each one is currently linked to. Codes 1, 2 and anything above 11 give "". A formatting
     * exception is logged, and the result is whatever was assigned before the exception, normally
     * "".
     */
    public static String getDisplayAlertMessage(int errorType, String SmartDeviceSN1, String SmartDeviceSN2, String CoolerSN1, String CoolerSN2, Language language){
        String displayAlertMessage ="";
        try{
            switch(errorType){
                case 0: //Smart Device xxx is associated successfully to Cooler yyy
                    // The uppercase %S conversion prints each argument in upper case, so "ab12"
                    // appears as "AB12" and a null serial appears as "NULL". Translated strings
                    // must keep the same number and order of placeholders, or String.format throws
                    // and the catch returns "".
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeSuccess", "Smart Device %S is associated successfully to Cooler %S"), SmartDeviceSN1, CoolerSN1);
                    break;

                case 3: // Smart Device xxx is associated to:	www and Cooler yyy associated to Smart Device zzz
                    // Argument order follows the sentence: smart device 1 is linked to cooler 2,
                    // and cooler 1 is linked to smart device 2.
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeThree","Smart Device %S is associated to %S and Cooler %S associated to Smart Device %S"), SmartDeviceSN1, CoolerSN2, CoolerSN1, SmartDeviceSN2);
                    break;

                case 4: // Smart Device xxx is associated to: www and Cooler yyy is not associated
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeFour","Smart Device %S is associated to %S and Cooler %S is not associated"), SmartDeviceSN1, CoolerSN2, CoolerSN1);
                    break;

                case 5: // Smart Device xxx is associated to : www and Cooler yyy is not in the Portal
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeFive","Smart Device %S is associated to %S and Cooler %S is not in the Portal"), SmartDeviceSN1, CoolerSN2, CoolerSN1);
                    break;

                case 6: // Smart Device xxx is not associated and Cooler yyy is associated to Smart Device zzz
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeSix","Smart Device %S is not associated and Cooler %S is associated to Smart Device %S"), SmartDeviceSN1, CoolerSN1, SmartDeviceSN2);
                    break;

                case 7: // Smart Device xxx and Cooler yyy are not associated
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeSeven","Smart Device %S and Cooler %S are not associated"), SmartDeviceSN1, CoolerSN1);
                    break;

                case 8: // Smart Device xxx is not associated and Cooler yyy is not in the Portal
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeEight","Smart Device %S is not associated and Cooler %S is not in the Portal"), SmartDeviceSN1, CoolerSN1);
                    break;

                case 9: // Smart Device xxx is not in the Portal and Cooler yyy is associated to Smart Device zzz
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeNine","Smart Device %S is not in the Portal and Cooler %S is associated to Smart Device %S"), SmartDeviceSN1, CoolerSN1, SmartDeviceSN2);
                    break;

                case 10: // Smart Device xxx is not in the portal and Cooler yyy is not associated
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeTen","Smart Device %S is not in the portal and Cooler %S is not associated"), SmartDeviceSN1, CoolerSN1);
                    break;

                case 11: // Smart Device xxx and Cooler yyy are not in the Portal
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineErrorTypeEleven","Smart Device %S and Cooler %S are not in the Portal"), SmartDeviceSN1, CoolerSN1);
                    break;

                // Unhandled codes give an empty string rather than null, so callers can test the
                // result with isEmpty.
                default:
                    displayAlertMessage = "";
                    break;
            }
        }catch(Exception e){
            MyBugfender.Log.e(TAG, e);
        }

        return displayAlertMessage;
    }

    /**
     * Cooler-only check messages. Code 0 reports the cooler's current smart device, 14 means the
     * cooler is not associated and 15 means it is not in the portal. Any other code, including 12
     * and 13, returns "".
     */
    public static String getDisplayAlertMessageForCoolerCheck(int errorType, String SmartDeviceSN, String CoolerSN, Language language){
        String displayAlertMessage = "";
        try{
            switch(errorType){
                case 0: // Cooler XXX is associated to Smart Device yyy
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineCoolerCheckErrorOne","Cooler %S is associated to Smart Device %S"), CoolerSN, SmartDeviceSN);
                    break;

                case 14: // “Cooler xxx is not associated”
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineCoolerCheckErrorTwo","Cooler %S is not associated"), CoolerSN);
                    break;

                case 15: // “Cooler xxx is not in the Portal”
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineCoolerCheckErrorThree","Cooler %S is not in the Portal"), CoolerSN);
                    break;

                default:
                    displayAlertMessage = "";
                    break;
            }
        }catch(Exception e){
            MyBugfender.Log.e(TAG, e);
        }
        return displayAlertMessage;
    }

    /**
     * Smart-device-only check messages. Code 0 reports the device's current cooler, 12 means the
     * device is not associated and 13 means it is not in the portal. Any other code returns "".
     */
    public static String getDisplayAlertMessageForSmartDeviceCheck(int errorType, String SmartDeviceSN, String CoolerSN, Language language){
        String displayAlertMessage = "";
        try{
            switch(errorType){
                case 0: // Smart Device xxx is associated to Cooler yyy
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineSmartDeviceCheckErrorOne","Smart Device %S is associated to Cooler %S"), SmartDeviceSN, CoolerSN);
                    break;

                case 12: //“Smart Device xxx is not associated”
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineSmartDeviceCheckErrorTwo","Smart Device %S is not associated"), SmartDeviceSN);
                    break;

                case 13: // “Smart Device xxx is not in the Portal”
                    displayAlertMessage = String.format(language.get("FrigoQCOnlineSmartDeviceCheckErrorThree","Smart Device %S is not in the Portal"), SmartDeviceSN);
                    break;

                default:
                    displayAlertMessage = "";
                    break;
            }
        }catch(Exception e){
            MyBugfender.Log.e(TAG, e);
        }
        return displayAlertMessage;
    }
}
