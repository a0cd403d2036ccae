/*
 * Static helpers for the factory and QC screens: they start other activities, log the user out,
 * map numeric codes to localized messages, build dialogs, save QC results to SQLite, move a device
 * from the white list to the unassigned list, and validate scanned serial numbers. The showCustom…
 * dialog methods return early for a null or finishing activity, build their views on the UI
 * thread, and choose getErrorMessage or getFrigoglassAlertMessage by an error/alert flag. When
 * asked to check associations, logout first queries the assigned-device table; if rows remain, it
 * sends the user to the upload screen through a dismiss listener instead of logging out. Barcode
 * validation is a fallback chain: isValidFrigoglass tries prefixed formats, then hands off through
 * isValidKlimasan, isValidUBC, isValidUgur, isValidWestern and isValidV until one accepts or the
 * last one rejects. Lasting state lives in SPreferences and the SQLite models these helpers call.
 */
package com.melretia.frigoglass.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.databinding.DataBindingUtil;

import com.bugfender.sdk.MyBugfender;
import com.melretia.frigoglass.FGAssociationOverview;
import com.melretia.frigoglass.FGDeviceSelection;
import com.melretia.frigoglass.FGFailAssociationInfo;
import com.melretia.frigoglass.FGSettings;
import com.melretia.frigoglass.FGSuccessAssociationInfo;
import com.melretia.frigoglass.FGUploadAssociationData;
import com.melretia.frigoglass.qc.FGCoolerCheck;
import com.melretia.frigoglass.qc.FGCoolerSNOnlineQC;
import com.melretia.frigoglass.qc.FGSmartDeviceCheck;
import com.melretia.frigoglass.qc.QCDetails;
import com.melretia.frigoglass.qc.QCOverview;
import com.melretia.main.Login;
import com.melretia.main.R;
import com.melretia.main.databinding.DialogMessageBinding;
import com.melretia.main.databinding.DialogQcResponseBinding;
import com.melretia.services.BackgroundService;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteQCInfoModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An utility class for Factory App
 */
public class FGUtils {
    /**
     * Log tag passed to every MyBugfender call in this class.
     */
    private static final String TAG = "FactoryUtils";

    /**
     * Each of these texts is passed as both arguments of language.get when dialog titles and
     * button labels are built.
     */
    private static final String ALERT_TITLE = "Alert";
    private static final String ERROR_TITLE = "Error";
    private static final String LOGOUT = "Logout!";
    private static final String CONTINUE = "Continue";
    private static final String ARE_YOU_SURE = "Are You Sure?";
    /**
     * Only a lookup key: the no-check logout dialog passes a full sentence as the second argument
     * of language.get.
     */
    private static final String ARE_YOU_SURE_LOGOUT = "AreYouSureLogout";
    private static final String YES = "Yes";
    private static final String NO = "No";
    private static final String OK = "OK";
    /**
     * Intent extra key under which startQCDetails and startQCOverview store the QC type int.
     */
    public static final String QC_TYPE = "qc_type";

    /**
     * isValidUgur compares the length with !=, so only codes of exactly 12 characters, all digits,
     * pass that step.
     */
    private static final int UGUR_MIN_DIGIT_LENGTH = 12;
    /**
     * isValidWestern needs exactly 15 characters: an S followed by 14 digits, for example
     * "S12345678901234".
     */
    private static final int WESTERN_MAX_DIGIT_LENGTH = 15;
    /**
     * isValidV needs exactly 18 characters whose last 17 are digits; getManualCodeTextLength also
     * returns 18 in its default branch.
     */
    private static final int V_MAX_DIGIT_LENGTH = 18;
    /**
     * Prefix for isValidWestern, matched after upper-casing, so a lowercase "s" is accepted too.
     */
    private static final String S = "S";
    /**
     * Prefix that trimV strips; it is compared case-sensitively there.
     */
    private static final String V = "V";
    /**
     * An IN code must be exactly 12 characters from the prefix on: "IN" plus 10 digits.
     */
    private static final int IN_MAX_DIGIT_LENGTH = 12;
    /**
     * An INIOT code must be exactly 13 characters from the prefix on: "INIOT" plus 8 digits.
     */
    private static final int IN_IOT_MAX_DIGIT_LENGTH = 13;
    /**
     * RO and RU codes may be up to 18 characters from the prefix on and must be longer than the
     * prefix, so 1 to 16 digits follow it.
     */
    private static final int RO_MAX_DIGIT_LENGTH = 18;
    private static final int RU_MAX_DIGIT_LENGTH = 18;
    /**
     * Checked before IN in isValidFrigoglass because "INIOT" itself contains "IN" and would
     * otherwise be caught by the IN branch.
     */
    private static final String IN_IOT = "INIOT";
    private static final String IN = "IN";
    private static final String RO = "RO";
    private static final String RU = "RU";
    private static final String ID = "ID";
    /**
     * An ID code must be exactly 12 characters from the prefix on: "ID" plus 10 digits.
     */
    private static final int ID_MAX_DIGIT_LENGTH = 12;
    private static final int KLIMASAN_MAX_DIGIT_LENGTH = 15;
    /**
     * Inclusive length range shared by validateUBC and isValidUBC; a 22- or 31-character code
     * fails both.
     */
    private static final int UBC_MIN_DIGIT_LENGTH = 23;
    private static final int UBC_MAX_DIGIT_LENGTH = 30;
    /**
     * Anchored pattern: one letter A to F followed by exactly 14 digits, 15 characters in all;
     * used by validateKalimsan, and isValidKlimasan compiles the same literal.
     */
    private static String regx = "^[A-F]\\d{14}$";

    /**
     * Both saveQCInfo overloads store QC_ONLINE as the record's QC type.
     */
    public static final int QC_ONLINE = 1;
    public static final int QC_OFFLINE = 2;

    public static final String ALERT_COLOR = "FFFF00";
    public static final String ERROR_COLOR = "FF0000";
    public static final String SUCCESS_COLOR = "00CC00";
    /**
     * FORMAT_S_D joins the localized title and the numeric code into dialog titles such as "Error
     * 53".
     */
    public static final String FORMAT_S_S = "%s %s";
    public static final String FORMAT_S_D = "%s %d";

    /**
     * Returns true only when the assigned-device table lists at least one row; logout uses this to
     * decide whether association data is still waiting for upload.
     */
    public static boolean isNeedToUploadAssociation(Activity activity) {
        List<SqLiteAssignedDeviceModel> allAssignedDeviceList = new SqLiteAssignedDeviceModel().list(activity.getApplicationContext());
        // A null list from the model is treated the same as an empty one, meaning nothing to
        // upload.
        if (allAssignedDeviceList != null) {
            return !allAssignedDeviceList.isEmpty();
        }
        return false;
    }

    /**
     * It will logout user from app
     *
     * @param activity
     */
    public static void logout(final Activity activity, final boolean isToCheckAssociation) {

        // Returns before posting anything, so a caller that is closing never gets a dialog
        // attached to a dying window.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // All dialog work is posted to the UI thread, so logout can be called from background
        // callbacks.
        activity.runOnUiThread(() -> {

            final Language language = Language.getInstance();

            // The database query is evaluated before the flag, so the assigned-device list is read
            // even when isToCheckAssociation is false.
            if (isNeedToUploadAssociation(activity) && isToCheckAssociation) {
                // Alert code 50 with isErrorMessage false resolves through
                // getFrigoglassAlertMessage to "You must upload Association data in order to
                // logout", titled "Alert 50"; the dialog cannot be cancelled, so the listener runs
                // only after Continue dismisses it.
                showCustomErrorOrAlertMessageDialog(activity, 50, ALERT_COLOR, false,
                        dialog -> {
                            // The activity may have started finishing while the dialog was open,
                            // so this is checked again before navigating.
                            if (!activity.isFinishing()) {
                                Intent uploadAssociationDataIntent = new Intent(activity, FGUploadAssociationData.class);
                                // NEW_TASK plus CLEAR_TASK makes the upload screen the only
                                // activity in the task, so the user cannot go back to the
                                // logged-in screens without uploading.
                                uploadAssociationDataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(uploadAssociationDataIntent);
                                activity.finish();
                            }
                        });
            } else {
                // Reached when nothing is pending or the check is off; with the check on, a plain
                // AlertDialog asks "Are You Sure?", and with it off the else branch uses
                // displayAlertDialog with the ARE_YOU_SURE_LOGOUT key.
                if (isToCheckAssociation) {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

                    // Neither a touch outside nor the back key closes the dialog, so the user must
                    // answer Yes or No.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(language.get(LOGOUT, LOGOUT));
                    alertDialog.setMessage(language.get(ARE_YOU_SURE, ARE_YOU_SURE));
                    // Yes runs doLogout; the dialog is not dismissed here because the activity is
                    // finished during logout.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, language.get(YES, YES), (dialog, which) -> doLogout(activity));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, language.get(NO, NO), (dialog, which) -> {
                        // A dismiss failure is only logged, so pressing No never throws out of the
                        // click handler.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    });

                    alertDialog.show();
                } else {
                    // Display Alert Dialog to confirm logout
                    FGUtils.displayAlertDialog(
                            activity,
                            false,
                            language.get(LOGOUT, LOGOUT), // Title
                            language.get(ARE_YOU_SURE_LOGOUT, "Are you sure you want to logout?"), // Message
                            language.get("YES", YES), // Button Positive
                            (dialog, which) -> doLogout(activity), // onClick Listener for Button Positive
                            language.get("NO", NO), // Button Negative
                            (dialog, which) -> dialog.dismiss()); // onClick Listener for Button Negative
                }
            }
        });
    }

    /**
     * Used to logout user
     *
     * @param activity
     */
    private static void doLogout(Activity activity) {
        // A null activity makes the whole logout a no-op, including the preference writes.
        if (activity != null) {
            // The logout and stop flags are set and the factory manufacturer is reset to -1 before
            // the service is stopped, so they are already stored when Login starts; -1 falls into
            // the default branch of getManualCodeTextLength.
            SPreferences.setIsLogout(activity, true);
            SPreferences.setIsStop(activity, true);
            SPreferences.setFactoryManufacturer(activity, -1);

            try {
                // The service is stopped through the application context; any failure is logged so
                // the user still reaches Login.
                activity.getApplicationContext().stopService(new Intent(activity.getApplicationContext(), BackgroundService.class));
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }

            // Preferences and the service stop are applied even when the activity is already
            // finishing; only the navigation is skipped.
            if (!activity.isFinishing()) {
                Intent loginIntent = new Intent(activity, Login.class);
                // Clearing the task removes every logged-in screen, so back from Login leaves the
                // app instead of returning to factory screens.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(loginIntent);
                activity.finish();
            }
        }
    }

    /**
     * Used to go to the Device Selection screen
     *
     * @param activity
     */
    public static void goToHome(final Activity activity) {
        // Like the other navigation helpers here, does nothing for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            Intent selectDeviceIntent = new Intent(activity, FGDeviceSelection.class);
            // The flags make device selection the root of a fresh task; finish() also closes the
            // caller in case it survives the clear.
            selectDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(selectDeviceIntent);
            activity.finish();
        }
    }

    /**
     * Used to go to Factory Settings Screen
     *
     * @param activity
     */
    public static void goToFactorySetting(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent factorySettings = new Intent(activity, FGSettings.class);
            factorySettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(factorySettings);
            activity.finish();
        }
    }

    /**
     * Opens the same FGCoolerSNOnlineQC screen with the same task-clearing flags as goToOnlineQC.
     */
    public static void goToQCHome(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent selectDeviceIntent = new Intent(activity, FGCoolerSNOnlineQC.class);
            selectDeviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(selectDeviceIntent);
            activity.finish();
        }
    }

    /**
     * Unlike startQCOverview, adds no QC_TYPE extra and clears no task; only the caller is
     * finished.
     */
    public static void gotoQCOverview(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent selectDeviceIntent = new Intent(activity, QCOverview.class);
            activity.startActivity(selectDeviceIntent);
            activity.finish();
        }
    }

    public static void gotoQCDetails(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent selectDeviceIntent = new Intent(activity, QCDetails.class);
            activity.startActivity(selectDeviceIntent);
            activity.finish();
        }
    }

    /**
     * Starts the smart-device check and closes the caller without clearing the rest of the back
     * stack.
     */
    public static void startSmartDeviceCheck(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent selectDeviceIntent = new Intent(activity, FGSmartDeviceCheck.class);
            activity.startActivity(selectDeviceIntent);
            activity.finish();
        }
    }

    public static void startCoolerCheck(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent selectDeviceIntent = new Intent(activity, FGCoolerCheck.class);
            activity.startActivity(selectDeviceIntent);
            activity.finish();
        }
    }

    /**
     * Puts QCType into the intent under QC_TYPE before starting QCDetails and finishing the
     * caller.
     */
    public static void startQCDetails(Activity activity, int QCType) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, QCDetails.class);
            intent.putExtra(QC_TYPE, QCType);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Same as startQCDetails but targets QCOverview; the QC type travels under the same QC_TYPE
     * key.
     */
    public static void startQCOverview(Activity activity, int QCType) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, QCOverview.class);
            intent.putExtra(QC_TYPE, QCType);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Used to go to the Online QC Screen
     *
     * @param activity
     */
    public static void goToOnlineQC(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent onlineQCIntent = new Intent(activity, FGCoolerSNOnlineQC.class);
            onlineQCIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(onlineQCIntent);
            activity.finish();
        }
    }

    /**
     * Used to go to the Upload Association Data Screen
     *
     * @param activity
     */
    public static void goToUploadAssociationData(final Activity activity) {
        // No task flags here, unlike the upload path in logout, so screens below the caller remain
        // on the back stack.
        if (activity != null && !activity.isFinishing()) {
            Intent uploadAssociationDataIntent = new Intent(activity, FGUploadAssociationData.class);
            activity.startActivity(uploadAssociationDataIntent);
            activity.finish();
        }
    }

    /**
     * Used to go to the association Overview
     *
     * @param activity
     */
    public static void goToAssociationOverview(final Activity activity) {
        // The caller is not finished, so back returns to it; the two info helpers below behave the
        // same way.
        if (activity != null && !activity.isFinishing()) {
            Intent associationOverviewIntent = new Intent(activity, FGAssociationOverview.class);
            activity.startActivity(associationOverviewIntent);
        }
    }

    /**
     * Used to go to ihe Fail Association Screen for  Information
     *
     * @param activity
     */
    public static void goToFailAssociationInfo(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent failAssociationInfoIntent = new Intent(activity, FGFailAssociationInfo.class);
            activity.startActivity(failAssociationInfoIntent);
        }
    }

    /**
     * Used to go to the Success Association Screen for
     * Information
     *
     * @param activity
     */
    public static void goToSuccessAssociationInfo(final Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            Intent successAssociationInfoIntent = new Intent(activity, FGSuccessAssociationInfo.class);
            activity.startActivity(successAssociationInfoIntent);
        }
    }

    /**
     * This function is used to check whether bluetooth is enabled or not
     *
     * @param activity
     * @param doEnableBluetooth
     * @return
     */
    public static boolean checkBluetooth(Activity activity, boolean doEnableBluetooth) {
        // Both states are read before the enable prompt is shown, so the return value reflects
        // Bluetooth as it was at call time; a user who accepts the prompt is not seen until the
        // next call.
        boolean bluetoothOn = BluetoothUtils.isBluetoothOn(activity);
        boolean bluetoothLeSupported = BluetoothUtils.isBluetoothLeSupported(activity);

        // The prompt is requested only when the caller asks; the result below does not depend on
        // this flag.
        if (doEnableBluetooth) {
            BluetoothUtils.askUserToEnableBluetoothIfNeeded(activity);
        }

        // False if Bluetooth is off or the device lacks Bluetooth LE support.
        return bluetoothOn && bluetoothLeSupported;
    }

    /**
     * This function is used to check whether the given device sn is wrong
     *
     * @param deviceSerialNumber
     * @return @true if the serial number is empty or contains a non-digit character
     */
    public static boolean isWrongBTSN(String deviceSerialNumber) {
        try {
            // TextUtils.isEmpty also accepts null, so a null serial is reported as wrong.
            if (TextUtils.isEmpty(deviceSerialNumber)) {
                return true;
            }

            // The class matches any single character that is not 0 to 9, and find() stops at the
            // first one, for example "00A1" gives true and "0012" gives false.
            Pattern pattern = Pattern.compile("[^0-9]");
            Matcher matcher = pattern.matcher(deviceSerialNumber);

            return matcher.find();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // If an exception is raised, it is logged and the serial is reported as not wrong.
            return false;
        }
    }

    /**
     * The MAC address is derived from Long.parseLong of deviceSerialNumber, so the serial must be
     * a decimal string within long range; an empty value or "12A" throws NumberFormatException
     * before anything is saved.
     */
    public static void saveQCInfo(Context context, String scannedCoolerSN, String deviceSerialNumber,
                                  String associatedCoolerSN, String associatedSmartDeviceSN,
                                  String alertMessage, int errorCode) {
        // Date and date-time each come from their own new Date(), formatted as "yyyy-MM-dd" and
        // "yyyy-MM-dd HH:mm:ss a".
        SqLiteQCInfoModel model = new SqLiteQCInfoModel();

        // Cooler SN
        model.setCoolerSN(scannedCoolerSN);

        // Smart Device SN
        model.setBTSN(deviceSerialNumber);

        // MAC ADDRESS
        model.setMacAddress(Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(deviceSerialNumber))));

        // Error Code
        model.setErrorType(errorCode);

        // QC Type
        model.setQcType(QC_ONLINE);

        // Date
        model.setDate(DateUtils.getDateFormat("yyyy-MM-dd", new Date()));

        // DateTime
        model.setDateTime(DateUtils.getDateFormat("yyyy-MM-dd HH:mm:ss a", new Date()));

        // Error Message
        model.setMessage(alertMessage);

        // Associated Cooler SN
        model.setAssociatedCoolerSN(associatedCoolerSN);

        // Associated Smart Device SN
        model.setAssociatedSmartDeviceSN(associatedSmartDeviceSN);

        model.save(context);
    }

    /**
     * Extended overload: it can store the associated cooler SN, passes both smart-device serials
     * through Utils.addLeadingZeros, takes an explicit MAC, records the four check flags, and
     * tolerates an empty device serial.
     */
    public static void saveQCInfo(Context context, String scannedCoolerSN, String deviceSerialNumber,
                                  String associatedCoolerSN, String associatedSmartDeviceSN,
                                  String alertMessage, int errorCode, String macAddress, boolean isSDCheck,
                                  boolean isCoolerCheck, boolean isBrivotecCheck, boolean isGMC5Check) {
        // The associated cooler SN wins only for a cooler check with a non-empty value that is not
        // the text "null" in any case; for example, associated "C100" and scanned "C200" store
        // "C100", while associated "NULL" stores "C200".
        SqLiteQCInfoModel model = new SqLiteQCInfoModel();

        // Cooler SN
        model.setCoolerSN(isCoolerCheck &&
                !TextUtils.isEmpty(associatedCoolerSN) &&
                !"null".equalsIgnoreCase(associatedCoolerSN) ?
                associatedCoolerSN : scannedCoolerSN);

        // Smart Device SN
        model.setBTSN(Utils.addLeadingZeros(deviceSerialNumber));

        // MAC ADDRESS
        if (!TextUtils.isEmpty(deviceSerialNumber)) {
            // A supplied macAddress is stored as is; only when it is empty is the MAC derived from
            // the serial, which then must parse as a long.
            model.setMacAddress(TextUtils.isEmpty(macAddress) ?
                    Utils.getMacFormat(Utils.getSerialToMac(Long.parseLong(deviceSerialNumber))) : macAddress);
        } else {
            // An empty serial stores an empty MAC rather than reaching Long.parseLong, which would
            // throw on empty input.
            model.setMacAddress("");
        }

        // Error Code
        model.setErrorType(errorCode);

        // QC Type
        model.setQcType(QC_ONLINE);

        // Date
        model.setDate(DateUtils.getDateFormat("yyyy-MM-dd", new Date()));

        // DateTime
        model.setDateTime(DateUtils.getDateFormat("yyyy-MM-dd HH:mm:ss a", new Date()));

        // Error Message
        model.setMessage(alertMessage);

        // Associated Cooler SN
        model.setAssociatedCoolerSN(associatedCoolerSN);

        // Associated Smart Device SN
        model.setAssociatedSmartDeviceSN(Utils.addLeadingZeros(associatedSmartDeviceSN));

        // Associate Client
        model.setAssociatedClient("");

        // Selected Client
        model.setSelectedClient("");

        // IS SD Check
        model.setSDCheck(isSDCheck);

        // IS Cooler Check
        model.setCoolerCheck(isCoolerCheck);

        // IS Brivotec  Check
        model.setBrivotecCheck(isBrivotecCheck);

        // IS GMC5
        model.setGMC5Check(isGMC5Check);

        // Associated and selected client are stored as empty strings; the flags are written
        // exactly as passed.
        model.save(context);
    }

    /**
     * Builds the combined check result text for codes 0 and 3 to 11; %S upper-cases each argument,
     * so code 0 with "abc12" and "c7" gives "Smart Device ABC12 is associated successfully to
     * Cooler C7".
     */
    public static String getDisplayAlertMessage(int errorCode, String scannedBTSN, String associatedBTSN, String scannedCoolerSN, String associatedCoolerSN, Language language) {
        String message = "";

        try {
            switch (errorCode) {
                // Only this case pins Locale.ENGLISH; the other cases format with the default
                // locale, which also governs the %S upper-casing.
                case 0:
                    message = String.format(Locale.ENGLISH,
                            language.get("Smart Device %S is associated successfully to Cooler %S", "Smart Device %S is associated successfully to Cooler %S"),
                            scannedBTSN, scannedCoolerSN);
                    break;
                case 3:
                    // Argument order follows the sentence: scanned device, its associated cooler,
                    // scanned cooler, then the cooler's associated device.
                    message = String.format(language.get("Smart Device %S is associated to %S and Cooler %S associated to Smart Device %S", "Smart Device %S is associated to %S and Cooler %S associated to Smart Device %S"), scannedBTSN, associatedCoolerSN, scannedCoolerSN, associatedBTSN);
                    break;
                case 5:
                    message = String.format(language.get("Smart Device %S is associated to %S and Cooler %S is not in the Portal", "Smart Device %S is associated to %S and Cooler %S is not in the Portal"), scannedBTSN, associatedCoolerSN, scannedCoolerSN);
                    break;
                case 4:
                    message = String.format(language.get("Smart Device %S is associated to %S and Cooler %S is not associated", "Smart Device %S is associated to %S and Cooler %S is not associated"), scannedBTSN, associatedCoolerSN, scannedCoolerSN);
                    break;
                case 6:
                    message = String.format(language.get("Smart Device %S is not associated and Cooler %S is associated to Smart Device %S", "Smart Device %S is not associated and Cooler %S is associated to Smart Device %S"), scannedBTSN, scannedCoolerSN, associatedBTSN);
                    break;
                case 8:
                    message = String.format(language.get("Smart Device %S is not associated and Cooler %S is not in the Portal", "Smart Device %S is not associated and Cooler %S is not in the Portal"), scannedBTSN, scannedCoolerSN);
                    break;
                case 7:
                    message = String.format(language.get("Smart Device %S and Cooler %S are not associated", "Smart Device %S and Cooler %S are not associated"), scannedBTSN, scannedCoolerSN);
                    break;
                case 9:
                    message = String.format(language.get("Smart Device %S is not in the Portal and Cooler %S is associated to Smart Device %S", "Smart Device %S is not in the Portal and Cooler %S is associated to Smart Device %S"), scannedBTSN, scannedCoolerSN, associatedBTSN);
                    break;
                case 10:
                    message = String.format(language.get("Smart Device %S is not in the portal and Cooler %S is not associated", "Smart Device %S is not in the portal and Cooler %S is not associated"), scannedBTSN, scannedCoolerSN);
                    break;
                case 11:
                    message = String.format(language.get("Smart Device %S and Cooler %S are not in the Portal", "Smart Device %S and Cooler %S are not in the Portal"), scannedBTSN, scannedCoolerSN);
                    break;
            }
        } catch (Exception e) {
            // A formatting error, such as a translation with more placeholders than arguments, is
            // logged and leaves the empty message.
            MyBugfender.Log.e(TAG, e);
        }
        // Codes 1, 2 and anything above 11 match no case and return the empty string.
        return message;
    }

    /**
     * Handles codes 0, 14 and 15; for example, 14 with cooler "c9" gives "Cooler C9 is not
     * associated"; any other code returns "".
     */
    public static String getDisplayAlertMessageForCoolerCheck(int errorCode, String scannedBTSN, String scannedCoolerSN, Language language) {
        String message = "";

        try {
            switch (errorCode) {
                case 0:
                    message = String.format(language.get("Cooler %S is associated to Smart Device %S", "Cooler %S is associated to Smart Device %S"), scannedCoolerSN, scannedBTSN);
                    break;
                case 14:
                    message = String.format(language.get("Cooler %S is not associated", "Cooler %S is not associated"), scannedCoolerSN);
                    break;
                case 15:
                    message = String.format(language.get("Cooler %S is not in the Portal", "Cooler %S is not in the Portal"), scannedCoolerSN);
                    break;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        return message;
    }

    /**
     * Handles codes 0, 12 and 13; for example, 13 with device "ab1" gives "Smart Device AB1 is not
     * in the Portal"; any other code returns "".
     */
    public static String getDisplayAlertMessageForSmartDeviceCheck(int errorCode, String scannedBTSN, String scannedCoolerSN, Language language) {

        String message = "";

        try {
            switch (errorCode) {
                case 0:
                    message = String.format(language.get("Smart Device %S is associated to Cooler %S", "Smart Device %S is associated to Cooler %S"), scannedBTSN, scannedCoolerSN);
                    break;
                case 12:
                    message = String.format(language.get("Smart Device %S is not associated", "Smart Device %S is not associated"), scannedBTSN);
                    break;
                case 13:
                    message = String.format(language.get("Smart Device %S is not in the Portal", "Smart Device %S is not in the Portal"), scannedBTSN);
                    break;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        return message;
    }

    /**
     * This function is used to get message from error code
     *
     * @param activity
     * @param code
     * @return
     */
    public static String getErrorMessage(Activity activity, int code) {

        // Every code from 50 through 71 has a message; any other code returns the empty string.
        String message = "";

        Language language = Language.getInstance();

        // These numbers overlap getFrigoglassAlertMessage with different meanings, for example 50
        // here is the barcode-scanner message, so the caller's error/alert flag decides which
        // table applies.
        switch (code) {
            case 54:
                message = language.get("Cooler Serial Number was not scanned", "Cooler Serial Number was not scanned");
                break;
            case 51:
                message = language.get("Smart Device is not available for association", "Smart Device is not available for association");
                break;
            case 53:
                message = language.get("Smart Device Serial Number is not valid", "Smart Device Serial Number is not valid");
                break;
            case 52:
                message = language.get("Smart Device is already associated.", "Smart Device is already associated.");
                break;
            case 50:
                message = language.get("The barcode scanner is not supported", "The barcode scanner is not supported");
                break;
            case 55:
                message = language.get("Cooler has another device associated to it.", "Cooler has another device associated to it.");
                break;
            case 61:
                message = language.get("Smart Device not found, please try to wake up the Smart Device and try again", "Smart Device not found, please try to wake up the Smart Device and try again");
                break;
            case 64:
                message = language.get("Cannot connect to the Smart Device, please change the Smart Device", "Cannot connect to the Smart Device, please change the Smart Device");
                break;
            case 68:
                message = language.get("Device is not connected, please connect again", "Device is not connected, please connect again");
                break;
            case 58:
                message = language.get("Smart Device Configuration failed, please try again", "Smart Device Configuration failed, please try again");
                break;
            case 60:
                message = language.get("Not all Association data was uploaded successfully", "Not all Association data was uploaded successfully");
                break;
            case 63:
                message = language.get("Please check your internet connection and try again.", "Please check your internet connection and try again.");
                break;
            case 62:
                message = language.get("Session expired, please check your internet connection and login again", "Session expired, please check your internet connection and login again");
                break;
            case 59:
                message = language.get("Smart Device configuration file missing", "Smart Device configuration file missing");
                break;
            case 65:
                message = language.get("Cannot connect to server, please try again.", "Cannot connect to server, please try again.");
                break;
            case 66:
                message = language.get("Cooler Serial Number is not valid", "Cooler Serial Number is not valid");
                break;
            case 67:
                message = language.get("Invalid response from the server", "Invalid response from the server");
                break;
            case 69:
                message = language.get("Device Configuration not available.", "Device Configuration not available.");
                break;
            case 70:
                message = language.get("Cooler is associated to another Smart Device", "Cooler is associated to another Smart Device");
                break;
            case 71:
                message = language.get("Smart Device is associated to another Cooler", "Smart Device is associated to another Cooler");
                break;
            case 56:
                message = language.get("Please enter Cooler Serial Number", "Please enter Cooler Serial Number");
                break;
            case 57:
                message = language.get("Please enter Smart Device Serial Number", "Please enter Smart Device Serial Number");
                break;

        }
        return message;
    }

    /**
     * This function is used to get message from Alert Messages
     *
     * @param activity
     * @param code
     * @return
     */
    public static String getFrigoglassAlertMessage(Activity activity, int code) {

        // Covers codes 50 through 56, each mapped; any other code returns the empty string.
        String message = "";

        Language language = Language.getInstance();

        switch (code) {
            case 50:
                message = language.get("You must upload Association data in order to logout", "You must upload Association data in order to logout");
                break;
            case 51:
                message = language.get("Do you want to upload Association data to avoid missing data?", "Do you want to upload Association data to avoid missing data?");
                break;
            case 52:
                message = language.get("Please select what Smart Device you want to associate", "Please select what Smart Device you want to associate");
                break;
            case 53:
                message = language.get("There are no success associations", "There are no success associations");
                break;
            case 54:
                message = language.get("Cooler Serial Number was not scanned", "Cooler Serial Number was not scanned");
                break;
            case 55:
                message = language.get("Smart Device Serial Number is not scanned", "Smart Device Serial Number is not scanned");
                break;
            case 56:
                message = language.get("You must upload Association data", "You must upload Association data");
                break;
        }
        return message;
    }

    /**
     * It will show Alert and Error Message Dialog
     *
     * @param activity
     * @param errorOrAlertCode
     * @param colorCode
     * @param isErrorMessage
     * @param onDismissListener
     */
    public static void showCustomErrorOrAlertMessageDialog(final Activity activity, int errorOrAlertCode,
                                                           final String colorCode, boolean isErrorMessage, final DialogInterface.OnDismissListener onDismissListener) {

        // The check runs on the calling thread before posting, so nothing is queued for an
        // activity that is already closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // runOnUiThread runs the lambda at once when already on the UI thread and posts it
        // otherwise, so the dialog may appear after this method returns.
        activity.runOnUiThread(() -> {
            // Inflated with no parent and not attached, then used as the dialog's entire content
            // view.
            DialogQcResponseBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(activity),
                    R.layout.dialog_qc_response, null, false);

            final Language language = Language.getInstance();

            final Dialog dialog = new Dialog(activity);
            // The window title is removed because the layout's own title view shows the coded
            // title.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(binding.getRoot());
            // Back and outside touches do not close it; only Continue dismisses, which triggers
            // onDismissListener.
            dialog.setCancelable(false);

            // Alert dialogs get the alert title colour and error dialogs the red one.
            if (!isErrorMessage) {
                binding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.alert_title_color));
            } else {
                binding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.coke_red));
            }

            binding.txtDialogMessage.setTextColor(activity.getResources().getColor(R.color.textColor));
            binding.btnDialogContinue.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            binding.btnDialogContinue.setText(language.get(CONTINUE, CONTINUE));

            // Get Message
            String dialogMessage = isErrorMessage ? getErrorMessage(activity, errorOrAlertCode) :
                    getFrigoglassAlertMessage(activity, errorOrAlertCode);

            // Dialog Title
            String dialogTitle = isErrorMessage ? language.get(ERROR_TITLE, ERROR_TITLE) :
                    language.get(ALERT_TITLE, ALERT_TITLE);

            MyBugfender.Log.i(TAG, "Dialog Title => " + dialogTitle + " Code => " + errorOrAlertCode);

            // For isErrorMessage true and code 53 the title reads "Error 53" and the message
            // "Smart Device Serial Number is not valid".
            binding.txtDialogTitle.setText(String.format(Locale.ENGLISH, FORMAT_S_D, dialogTitle, errorOrAlertCode));

            binding.txtDialogMessage.setText(dialogMessage);


            // The listener is optional; without one, Continue just closes the dialog.
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            // Click listener for Continue Button
            binding.btnDialogContinue.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        });
    }

    /**
     * It will show a Success Message Dialog
     *
     * @param activity
     * @param message
     * @param onDismissListener
     */
    public static void showCustomSuccessDialog(final Activity activity,
                                               final String colorCode, final String message, final DialogInterface.OnDismissListener onDismissListener) {
        // The try block only catches exceptions raised while the lambda runs inline, which happens
        // when this is called on the UI thread; a posted lambda runs after the try has ended.
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(() -> {
                DialogQcResponseBinding binding = DataBindingUtil.inflate(
                        LayoutInflater.from(activity),
                        R.layout.dialog_qc_response, null, false);

                final Language language = Language.getInstance();

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(binding.getRoot());
                dialog.setCancelable(false);

                binding.btnDialogContinue.setText(language.get(CONTINUE, CONTINUE));
                // Shows the caller's message as is, under a localized "OK" title; the title colour
                // is left as the layout defines it.
                binding.txtDialogTitle.setText(language.get(OK, OK));
                binding.txtDialogMessage.setText(message);


                if (onDismissListener != null) {
                    dialog.setOnDismissListener(onDismissListener);
                }

                // Click listener for Continue Button
                binding.btnDialogContinue.setOnClickListener(v -> dialog.dismiss());

                dialog.show();
            });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * It will show a Success Message Dialog titled "Success"
     *
     * @param activity
     * @param message
     * @param onDismissListener
     */
    public static void showCustomSuccessNoTitleDialog(final Activity activity, final String message,
                                                      final DialogInterface.OnDismissListener onDismissListener) {
        // Same non-cancelable Continue dialog as showCustomSuccessDialog, differing only in its
        // fixed "Success" title.
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.runOnUiThread(() -> {
                DialogQcResponseBinding binding = DataBindingUtil.inflate(
                        LayoutInflater.from(activity),
                        R.layout.dialog_qc_response, null, false);

                final Language language = Language.getInstance();

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(binding.getRoot());
                dialog.setCancelable(false);

                binding.btnDialogContinue.setText(language.get(CONTINUE, CONTINUE));
                binding.txtDialogMessage.setText(message);
                binding.txtDialogTitle.setText(language.get("Success", "Success"));


                if (onDismissListener != null) {
                    dialog.setOnDismissListener(onDismissListener);
                }

                // Click listener for Continue Button
                binding.btnDialogContinue.setOnClickListener(v -> dialog.dismiss());

                dialog.show();
            });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * It will show Alert and Error Message Dialog with Yes and No buttons
     *
     * @param activity
     * @param errorOrAlertCode
     * @param colorCode
     * @param isErrorMessage
     * @param clickListenerYes
     * @param clickListenerNo
     */
    public static void showCustomErrorOrAlertMessageWithButtonDialog(final Activity activity, int errorOrAlertCode,
                                                                     final String colorCode, boolean isErrorMessage, final View.OnClickListener clickListenerYes,
                                                                     final View.OnClickListener clickListenerNo) {


        // Returns for a null or finishing activity before any UI work is posted.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(() -> {
            DialogMessageBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(activity),
                    R.layout.dialog_message, null, false);

            final Language language = Language.getInstance();

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // setCancelable is not called here, so this dialog keeps the default and can be closed
            // with back, unlike the Continue dialogs.
            dialog.setContentView(binding.getRoot());

            if (!isErrorMessage) {
                binding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.alert_title_color));

            } else {
                binding.txtDialogTitle.setTextColor(activity.getResources().getColor(R.color.coke_red));

            }

            binding.btnDialogYes.setText(language.get(YES, YES));
            binding.btnDialogNo.setText(language.get(NO, NO));

            // Get Message
            String dialogMessage = isErrorMessage ? getErrorMessage(activity, errorOrAlertCode) :
                    getFrigoglassAlertMessage(activity, errorOrAlertCode);

            // Dialog Title
            String dialogTitle = isErrorMessage ? language.get(ERROR_TITLE, ERROR_TITLE) :
                    language.get(ALERT_TITLE, ALERT_TITLE);

            binding.txtDialogTitle.setText(String.format(Locale.ENGLISH, FORMAT_S_D, dialogTitle, errorOrAlertCode));

            binding.txtDialogMessage.setText(dialogMessage);

            // Click listener for Yes Button
            if (clickListenerYes != null) {
                // The caller's Yes listener receives only the clicked View; nothing here dismisses
                // the dialog on Yes, and with a null listener Yes has no handler at all.
                binding.btnDialogYes.setOnClickListener(clickListenerYes);
            }

            // Click listener for No
            if (clickListenerNo != null) {
                // A supplied No listener likewise leaves dismissal to the caller.
                binding.btnDialogNo.setOnClickListener(clickListenerNo);
            } else {
                // Default No behaviour: close the dialog.
                binding.btnDialogNo.setOnClickListener(v -> dialog.dismiss());
            }

            dialog.show();
        });
    }

    /**
     * It will delete Beacon from white list data and add to unassigned device list
     *
     * @param context
     * @param macAddress
     */
    public synchronized static void deleteFromWhiteListData(Context context, String macAddress) {

        // Declared static synchronized, so calls lock on the FGUtils class and run one at a time,
        // keeping each copy and delete together.
        MyBugfender.Log.d(TAG, "White to Unassigned macAddress => " + macAddress);

        SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModel = new SqLiteWhiteListDeviceModel();

        // The MAC address is bound as a query argument; only rows whose MacAddress equals it are
        // returned.
        List<SqLiteWhiteListDeviceModel> sqLiteWhiteListDeviceModels = sqLiteWhiteListDeviceModel.list(context, 0, "MacAddress = ?", new String[]{macAddress});

        // An unknown MAC address leaves both tables untouched.
        if (sqLiteWhiteListDeviceModels != null && !sqLiteWhiteListDeviceModels.isEmpty()) {

            // Save this device config to Unassigned device list
            SqLiteWhiteListDeviceModel sqLiteWhiteListDeviceModelTemp = sqLiteWhiteListDeviceModels.get(0);

            // Only the first matching white-list row is copied; any further rows with the same MAC
            // stay in the white list.
            SqLiteUnassignedDeviceModel sqLiteUnassignedDeviceModel = new SqLiteUnassignedDeviceModel();

            sqLiteUnassignedDeviceModel.setSmartDeviceId(sqLiteWhiteListDeviceModelTemp.getSmartDeviceId());

            sqLiteUnassignedDeviceModel.setSmartDeviceTypeId(sqLiteWhiteListDeviceModelTemp.getSmartDeviceTypeId());

            sqLiteUnassignedDeviceModel.setSerialNumber(sqLiteWhiteListDeviceModelTemp.getSerialNumber());

            sqLiteUnassignedDeviceModel.setMacAddress(sqLiteWhiteListDeviceModelTemp.getMacAddress());

            sqLiteUnassignedDeviceModel.setIBeaconUuid(sqLiteWhiteListDeviceModelTemp.getIBeaconUuid());

            sqLiteUnassignedDeviceModel.setIBeaconMajor(sqLiteWhiteListDeviceModelTemp.getIBeaconMajor());

            sqLiteUnassignedDeviceModel.setIBeaconMinor(sqLiteWhiteListDeviceModelTemp.getIBeaconMinor());

            sqLiteUnassignedDeviceModel.setEddystoneUid(sqLiteWhiteListDeviceModelTemp.getEddystoneUid());

            sqLiteUnassignedDeviceModel.setEddystoneNameSpace(sqLiteWhiteListDeviceModelTemp.getEddystoneNameSpace());

            sqLiteUnassignedDeviceModel.setEddystoneURL(sqLiteWhiteListDeviceModelTemp.getEddystoneURL());

            sqLiteUnassignedDeviceModel.setPrimarySASToken(sqLiteWhiteListDeviceModelTemp.getPrimarySASToken());

            sqLiteUnassignedDeviceModel.setSecondrySASToken(sqLiteWhiteListDeviceModelTemp.getSecondrySASToken());

            // User Id
            String userId = SPreferences.getUserId(context);
            // The user id comes from the current preferences, not from the white-list row.
            sqLiteUnassignedDeviceModel.setUserId(userId);

            sqLiteUnassignedDeviceModel.setDefaultPassword(sqLiteWhiteListDeviceModelTemp.getDefaultPassword());

            sqLiteUnassignedDeviceModel.setPasswordGroup1(sqLiteWhiteListDeviceModelTemp.getPasswordGroup1());

            sqLiteUnassignedDeviceModel.setPasswordGroup2(sqLiteWhiteListDeviceModelTemp.getPasswordGroup2());

            sqLiteUnassignedDeviceModel.setPasswordGroup3(sqLiteWhiteListDeviceModelTemp.getPasswordGroup3());

            sqLiteUnassignedDeviceModel.setPasswordGroup4(sqLiteWhiteListDeviceModelTemp.getPasswordGroup4());

            sqLiteUnassignedDeviceModel.setPasswordGroup5(sqLiteWhiteListDeviceModelTemp.getPasswordGroup5());

            // The unassigned copy is saved before the white-list row is deleted, so the device is
            // never absent from both tables between the two steps.
            sqLiteUnassignedDeviceModel.save(context);

            // Delete record from white list device table
            sqLiteWhiteListDeviceModelTemp.delete(context);

        }
    }

    /**
     * This function used to validate Kalimsan barcode
     *
     * @param decodedValue
     * @return @true if validation success(barcode is kalimsan)
     */
    public static boolean validateKalimsan(String decodedValue) {
        // decodedValue must not be null; for example "B12345678901234" passes and
        // "G12345678901234" fails on the first letter.
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(decodedValue);

        // The length must be exactly 15 in addition to the anchored pattern match.
        return decodedValue.length() == 15 && matcher.find();
    }

    /**
     * This function will validate UBC barcode
     *
     * @param decodedValue
     * @return @true if validation success(barcode is UBC)
     */
    public static boolean validateUBC(String decodedValue) {
        // matches() requires the whole string to be letters and digits, unlike isValidUBC, which
        // allows anything only in the last place.
        Pattern pattern = Pattern.compile("[A-Za-z0-9]+");
        Matcher matcher = pattern.matcher(decodedValue);

        // Accepts 23 to 30 alphanumeric characters; a 30-character code containing a hyphen fails.
        return decodedValue.length() >= UBC_MIN_DIGIT_LENGTH && decodedValue.length() <= UBC_MAX_DIGIT_LENGTH && matcher.matches();
    }

    /**
     * Validate given barcode string and return correct result on the basis of some criterion
     *
     * @param decodedValue
     * @return Pair of criteria and formatted string
     */
    public static Pair<Boolean, String> isValidFrigoglass(String decodedValue) {

        // Default result: not valid, with no formatted value.
        Pair<Boolean, String> resultPair = new Pair<>(false, null);

        try {
            // An empty or null value skips the prefix checks and goes straight to the fallback
            // chain at the end.
            if (!TextUtils.isEmpty(decodedValue)) {
                // Prefixed codes are returned in this upper-cased form, while the fallback chain
                // receives the original text.
                String upperValue = decodedValue.toUpperCase();

                // The first prefix found in the order INIOT, RO, RU, IN, ID wins, wherever it
                // sits; for example "xinIOT12345678" becomes "INIOT12345678", 13 characters with 8
                // digits, and is accepted.
                if (upperValue.contains(IN_IOT)) {
                    // Keep the part starting at the prefix
                    upperValue = upperValue.substring(upperValue.indexOf(IN_IOT));

                    // A wrong length rejects at once, with no fallback to the other formats.
                    if (upperValue.length() != IN_IOT_MAX_DIGIT_LENGTH) {
                        return resultPair;
                    }

                    // If non-digits follow the prefix, no pair is returned here and control falls
                    // out of the chain to the fallback at the end.
                    if (TextUtils.isDigitsOnly(upperValue.substring("INIOT".length()))) {
                        return new Pair<>(true, upperValue);
                    }

                } else if (upperValue.contains(RO)) {
                    // Keep the part starting at the prefix
                    upperValue = upperValue.substring(upperValue.indexOf(RO));

                    // Anything after the prefix counts toward the length, so "RO" plus 17 digits
                    // (19 characters) is rejected.
                    if (upperValue.length() > RO_MAX_DIGIT_LENGTH) {
                        return resultPair;
                    }

                    // A bare "RO" with no digits after it is rejected here before the digit test.
                    if (upperValue.length() <= "RO".length()) {
                        return resultPair;
                    }

                    // For example "ro12345" yields (true, "RO12345").
                    if (TextUtils.isDigitsOnly(upperValue.substring("RO".length()))) {
                        return new Pair<>(true, upperValue);
                    }

                } else if (upperValue.contains(RU)) {
                    // Keep the part starting at the prefix
                    upperValue = upperValue.substring(upperValue.indexOf(RU));

                    // Same length limit of 18 as the RO branch.
                    if (upperValue.length() > RU_MAX_DIGIT_LENGTH) {
                        return resultPair;
                    }

                    // A bare "RU" with no digits after it is rejected.
                    if (upperValue.length() <= "RU".length()) {
                        return resultPair;
                    }

                    if (TextUtils.isDigitsOnly(upperValue.substring("RU".length()))) {
                        return new Pair<>(true, upperValue);
                    }

                } else if (upperValue.contains(IN)) {
                    // Keep the part starting at the prefix
                    upperValue = upperValue.substring(upperValue.indexOf(IN));

                    // For example "IN1234567890" is 12 characters and passes; "IN123" is rejected
                    // without trying other formats.
                    if (upperValue.length() != IN_MAX_DIGIT_LENGTH) {
                        return resultPair;
                    }

                    if (TextUtils.isDigitsOnly(upperValue.substring("IN".length()))) {
                        return new Pair<>(true, upperValue);
                    }
                } else if (upperValue.contains(ID)) {
                    // Keep the part starting at the prefix
                    upperValue = upperValue.substring(upperValue.indexOf(ID));

                    // For example "ID0000012345" is 12 characters and passes if the 10 characters
                    // after "ID" are digits.
                    if (upperValue.length() != ID_MAX_DIGIT_LENGTH) {
                        return resultPair;
                    }

                    if (TextUtils.isDigitsOnly(upperValue.substring("ID".length()))) {
                        return new Pair<>(true, upperValue);
                    }
                } else {
                    // No known prefix: the original value goes to the unprefixed format chain.
                    return isValidKlimasan(decodedValue);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the value still goes through the fallback chain below.
            MyBugfender.Log.e(TAG, e);
        }
        return isValidKlimasan(decodedValue);
    }

    /**
     * Accepts exactly 15 characters matching one letter A to F and 14 digits, for example
     * "A12345678901234"; anything else is passed on to isValidUBC.
     */
    public static Pair<Boolean, String> isValidKlimasan(String decodedValue) {
        if (!TextUtils.isEmpty(decodedValue)) {

            // Any other length skips the pattern and goes straight to the next format.
            if (decodedValue.length() != KLIMASAN_MAX_DIGIT_LENGTH) {
                return isValidUBC(decodedValue);
            }

            Pattern pattern = Pattern.compile("^[A-F]\\d{14}$");
            Matcher matcher = pattern.matcher(decodedValue);

            if (matcher.find()) {
                return new Pair<>(true, decodedValue);
            }
        }
        // Empty, null or a non-matching 15-character value goes on to isValidUBC.
        return isValidUBC(decodedValue);
    }

    /**
     * Accepts 23 to 30 characters where every character but the last is a digit; for example 22
     * digits followed by "X" passes.
     */
    public static Pair<Boolean, String> isValidUBC(String decodedValue) {
        if (!TextUtils.isEmpty(decodedValue)) {

            // Outside the range goes directly to isValidUgur.
            if (decodedValue.length() < UBC_MIN_DIGIT_LENGTH || decodedValue.length() > UBC_MAX_DIGIT_LENGTH) {
                return isValidUgur(decodedValue);
            }

            // The last character is excluded from the digit test, so it may be any character.
            if (TextUtils.isDigitsOnly(decodedValue.substring(0, decodedValue.length() - 1))) {
                return new Pair<>(true, decodedValue);
            }
        }
        return isValidUgur(decodedValue);
    }

    /**
     * Accepts exactly 12 digits, for example "123456789012"; anything else goes on to
     * isValidWestern.
     */
    public static Pair<Boolean, String> isValidUgur(String decodedValue) {
        if (!TextUtils.isEmpty(decodedValue)) {

            if (decodedValue.length() != UGUR_MIN_DIGIT_LENGTH) {
                return isValidWestern(decodedValue);
            }

            // A 12-character value with any non-digit falls through to the next format.
            if (TextUtils.isDigitsOnly(decodedValue)) {
                return new Pair<>(true, decodedValue);
            }
        }
        return isValidWestern(decodedValue);
    }

    /**
     * Accepts "S" or "s" followed by 14 digits, 15 characters in all, returning the original
     * casing; anything else goes on to isValidV.
     */
    public static Pair<Boolean, String> isValidWestern(String decodedValue) {
        if (!TextUtils.isEmpty(decodedValue) && decodedValue.toUpperCase().startsWith(S)) {

            if (decodedValue.length() != WESTERN_MAX_DIGIT_LENGTH) {
                return isValidV(decodedValue);
            }

            // Only the characters after the leading S are checked for digits.
            if (TextUtils.isDigitsOnly(decodedValue.substring(1))) {
                return new Pair<>(true, decodedValue);
            }
        }
        return isValidV(decodedValue);
    }

    /**
     * Last link of the chain: accepts any 18-character value whose last 17 characters are digits,
     * for example "V12345678901234567"; otherwise it returns (false, null).
     */
    public static Pair<Boolean, String> isValidV(String decodedValue) {
        Pair<Boolean, String> resultPair = new Pair<>(false, null);

        // Null is checked explicitly here, so a null input reaches the end of the chain and is
        // rejected without an exception.
        if (decodedValue == null || decodedValue.length() != V_MAX_DIGIT_LENGTH) {
            return resultPair;
        }

        // The first character is not examined, so any leading character is accepted.
        if (TextUtils.isDigitsOnly(decodedValue.substring(1))) {
            resultPair = new Pair<>(true, decodedValue);
        }

        return resultPair;
    }

    /**
     * It will hide keyboard
     *
     * @param context
     * @param view
     */
    public static void hideKeyboard(Context context, View view) {
        // Uses the window token of the given view to close the soft keyboard, with no flags.
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Display default Alert Dialog
     *
     * @param context of the app
     * @param title   of the alert
     * @param msg     of the alert
     */
    public static void displayAlertDialog(Context context, boolean isCancelable, String title,
                                          String msg,
                                          String buttonPositive,
                                          DialogInterface.OnClickListener onClickListenerButtonPositive,
                                          String buttonNegative,
                                          DialogInterface.OnClickListener onClickListenerButtonNegative) {

        // The builder needs a context that can host a dialog; logout passes its activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(msg);

        // The positive button is always added, even with a null listener.
        builder.setPositiveButton(buttonPositive, onClickListenerButtonPositive);

        // Without a negative listener the negative text is ignored and only one button appears.
        if (onClickListenerButtonNegative != null) {
            builder.setNegativeButton(buttonNegative, onClickListenerButtonNegative);
        }

        // With isCancelable false, back and outside touches do not close the dialog; logout passes
        // false.
        builder.setCancelable(isCancelable);

        // Create & Show Alert Dialog
        builder.create().show();
    }

    /**
     * It will return page title with version info
     *
     * @param context
     * @param pageTitle
     * @return
     */
    public static String getTitle(Context context, String pageTitle) {
        // Builds the screen title, optionally with the app's versionName read from the package
        // manager.
        try {
            if (TextUtils.isEmpty(pageTitle)) {
                // An empty title gives "v" followed by the version name when the preference is on,
                // or an empty string when it is off.
                return SPreferences.isVersionShowInTitle(context) ? String.format("v%s", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName) : "";
            } else {
                // For example "QC" gives "QC (v" + versionName + ")" with the preference on, or
                // plain "QC" with it off.
                return SPreferences.isVersionShowInTitle(context) ? String.format("%s (v%s)", pageTitle, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName) : String.format("%s", pageTitle);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        // On any exception, such as a failed package lookup, the result is just "v".
        return String.format("v%s", "");
    }

    /**
     * Strips one leading uppercase "V", so "V123" gives "123", while "v123", "123" and null are
     * returned unchanged.
     */
    public static String trimV(String coolerSN) {
        if (!TextUtils.isEmpty(coolerSN) && coolerSN.startsWith(V)) {
            return coolerSN.substring(1);
        }
        return coolerSN;
    }

    /**
     * Maps a manufacturer id to a manual-entry length: 1 gives 15 (KLIMASAN_MAX_DIGIT_LENGTH) and
     * 2 gives 30 (UBC_MAX_DIGIT_LENGTH).
     */
    public static int getManualCodeTextLength(int factoryManufacturer) {
        switch (factoryManufacturer) {
            case 1:
                // Kalimsan - 15
                return 15;

            case 2:
                // UBC - 30
                return 30;

            default:
                // Any other id, including the -1 stored by doLogout, gets 18, the same as
                // V_MAX_DIGIT_LENGTH.
                return 18;
        }
    }
}
