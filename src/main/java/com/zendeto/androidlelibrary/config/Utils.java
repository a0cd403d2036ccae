package com.zendeto.androidlelibrary.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteAssignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteUnassignedDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers of the library and the app, and the state that screens hand to each other.
 */
public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    // ---- state shared between screens ----
    public static int CoolerRecordIndex = 0;
    public static String CoolerSerial = "";
    public static TextView SmartDeviceSerialView = null;
    public static TextView SmartDeviceMacView = null;
    public static TextView SmartDeviceModelView = null;
    public static ProgressDialog progressDialog = null;
    public static int apnResponseCount = 0;
    public static String shApnResponseString = "";
    public static boolean smartHubListResponse = false;
    public static boolean smartHubPingListDataResponse = false;
    public static ArrayList<String> setCalibrationRequestParameter = new ArrayList<>();
    /** The calibration-status reply kept until the energy-meter parameters are read. */
    public static ArrayList<CommandDataModel> calibrationStatusResponse = null;
    /** The device a screen hands to the dashboard and the firmware-update screens. */
    public static SmartDevice smartDeviceForDashboardActivity = null;
    /** The device the dashboard is connected to (its record lists read its type). */
    public static SmartDevice lastConnectedSmartDevice = null;
    public static String image_capture_enable2_time1_txt = "";
    public static String image_capture_enable2_time2_txt = "";
    public static String image_capture_enable2_time3_txt = "";
    /** Lowest firmware with the second camera. */
    public static double carema2MinFirmware = 2.0;
    public static DecimalFormat decimalFormat = new DecimalFormat("#.##");

    /** Step names of the installation run, one for each key StoreDetailsActivity lists. */
    public static String[] InstllationCommandDataCollection = {
            "Eddystone frame type", "iBeacon UUID", "iBeacon major and minor", "iBeacon broadcast",
            "Eddystone UID", "Eddystone UID broadcast", "Eddystone URL", "Eddystone URL broadcast",
            "Eddystone TLM broadcast", "Real time clock"};

    /** Eddystone-URL scheme prefixes, by code. */
    public static String[] urlSchemePrefix = {"http://www.", "https://www.", "http://", "https://"};
    /** Eddystone-URL expansion codes, by code. */
    public static String[] urlDomainCode = {".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov"};

    /** Operation states of the Sollatek controllers, by the state number they report. */
    private static final String[] OPERATION_STATUS = {"Normal", "Defrost", "Pull down", "Energy saving",
            "Door open", "Compressor protection", "Alarm", "Standby", "Service", "Night", "Super cool",
            "Test", "Start delay", "Fan delay", "Light off", "Off"};

    private Utils() {
    }

    // ---- bytes and hex ----

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /** Hex text (spaces, colons and dashes allowed between bytes) as bytes. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        String s = hex.replaceAll("[\\s:-]", "");
        if (s.length() % 2 != 0) {
            s = "0" + s;
        }
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    /** The low nibbles of two bytes as one byte: high from the first, low from the second. */
    public static byte combineToBytes(byte high, byte low) {
        return (byte) (((high & 0x0F) << 4) | (low & 0x0F));
    }

    public static int countBits(byte value) {
        return Integer.bitCount(value & 0xFF);
    }

    /** A number as 4 bytes, most significant first, as the image commands take a sequence number. */
    public static byte[] getIntBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** CRC-16/CCITT (polynomial 0x1021, start 0xFFFF) of the data. */
    public static int getCRC(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                    crc &= 0xFFFF;
                }
            }
        }
        return crc;
    }

    public static String padLeft(String s, int n) {
        return String.format("%" + n + "s", s == null ? "" : s);
    }

    public static String padRight(String s, int n) {
        return String.format("%-" + n + "s", s == null ? "" : s);
    }

    /** A serial number with zeros in front up to 8 digits; empty text stays as it is. */
    public static String addLeadingZeros(String serial) {
        if (TextUtils.isEmpty(serial)) {
            return serial;
        }
        StringBuilder sb = new StringBuilder(serial.trim());
        while (sb.length() < SERIAL_LENGTH) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String addPrefixZero(String serial) {
        return addLeadingZeros(serial);
    }

    // ---- MAC addresses and serial numbers ----

    /** Digits of a smart-device serial number (BT SN) as shown and scanned. */
    public static final int SERIAL_LENGTH = 8;

    /**
     * The MAC (as a number) of a serial number. Serials up to MAC_48_E6_95_SERIAL count up from
     * MAC_1C_CA_E3_DECIMAL (1C:CA:E3:1E:A0:70); the ones after it count up from 48:E6:95:00:00:00
     * (serial MAC_48_E6_95_SERIAL + 1 is 48:E6:95:00:00:01). Larger numbers are a MAC already.
     */
    public static long getSerialToMac(long serial) {
        if (serial <= SmartDeviceConfig.MAC_48_E6_95_SERIAL) {
            return SmartDeviceConfig.MAC_1C_CA_E3_DECIMAL + serial;
        }
        if (serial <= SmartDeviceConfig.MAC_48_E6_95_SERIAL + 0xFFFFFFL) {
            return SmartDeviceConfig.MAC_48_E6_95_SERIAL_INTO_DECIMAL + (serial - SmartDeviceConfig.MAC_48_E6_95_SERIAL);
        }
        return serial;
    }

    /** The serial number (decimal text) of a MAC, with or without colons: getSerialToMac reversed. */
    public static String getMacToSerial(String macAddress) {
        String mac = getRemoveColonMacFormat(macAddress).toUpperCase(Locale.ROOT);
        if (TextUtils.isEmpty(mac)) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(mac, 16);
        } catch (NumberFormatException e) {
            MyBugfender.Log.e(TAG, e);
            return "";
        }
        if (mac.startsWith(SmartDeviceConfig.MAC_48_E6_95_PREFIX_WITHOUT_COLON)) {
            return String.valueOf(value - SmartDeviceConfig.MAC_48_E6_95_SERIAL_INTO_DECIMAL + SmartDeviceConfig.MAC_48_E6_95_SERIAL);
        }
        long serial = value - SmartDeviceConfig.MAC_1C_CA_E3_DECIMAL;
        if (serial >= 0 && serial <= SmartDeviceConfig.MAC_48_E6_95_SERIAL) {
            return String.valueOf(serial);
        }
        return String.valueOf(value);
    }

    /** A MAC number as "AA:BB:CC:DD:EE:FF" (lower-case hex digits). */
    public static String getMacFormat(long mac) {
        return getMacFormat(String.format("%012x", mac & 0xFFFFFFFFFFFFL));
    }

    /** A 12-digit MAC text with colons put in; text that already has colons is returned as it is. */
    public static String getMacFormat(String mac) {
        if (mac == null || mac.contains(":") || mac.length() != 12) {
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(mac, i, i + 2);
        }
        return sb.toString();
    }

    public static String getRemoveColonMacFormat(String mac) {
        return mac == null ? "" : mac.replace(":", "").trim();
    }

    /**
     * The name a device of this type carries: its type's serial-number prefix and its serial
     * number (8 digits), e.g. "SBB-ST1021" + "00090001". An unknown type gives "SBB-ST0000".
     * The older Sollatek controllers advertise their own type codes (2 GBR4, 5 FFM-B, 6 GBR3,
     * 7 GBR1, 8 FFM2BB, 9 FFX, 11 JEA: SmartDevice.parseAdvertisement); the others their type id.
     */
    public static String getDeviceNameFromMac(String macWithoutColon, int smartDeviceTypeId) {
        String prefix = "SBB-ST0000";
        SmartDeviceType sollatek = getSollatekTypeOfCode(smartDeviceTypeId);
        if (sollatek != null) {
            return sollatek.getSerialNumberPrefix() + addLeadingZeros(getMacToSerial(macWithoutColon));
        }
        for (SmartDeviceType type : SmartDeviceType.values()) {
            if (type.getSmartDeviceTypeId() == smartDeviceTypeId && !TextUtils.isEmpty(type.getSerialNumberPrefix())) {
                prefix = type.getSerialNumberPrefix();
                break;
            }
        }
        return prefix + addLeadingZeros(getMacToSerial(macWithoutColon));
    }

    private static SmartDeviceType getSollatekTypeOfCode(int code) {
        switch (code) {
            case 2: return SmartDeviceType.SollatekGBR4;
            case 5: return SmartDeviceType.SollatekFFMB;
            case 6: return SmartDeviceType.SollatekGBR3;
            case 7: return SmartDeviceType.SollatekGBR1;
            case 8: return SmartDeviceType.SollatekFFM2BB;
            case 9: return SmartDeviceType.SollatekFFX;
            case 11: return SmartDeviceType.SollatekJEA;
            default: return null;
        }
    }

    public static String getImberaSollatekNameFromMac(String macAddress, int smartDeviceTypeId) {
        return getDeviceNameFromMac(getRemoveColonMacFormat(macAddress), smartDeviceTypeId);
    }

    /**
     * A serial text as one number for an Eddystone URL ("eiot.co/&lt;number&gt;"): its letters
     * and digits read in base 36.
     */
    public static long encodeSerial(String serial) {
        String s = serial == null ? "" : serial.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        long value = 0;
        for (int i = 0; i < s.length(); i++) {
            value = value * 36 + Character.digit(s.charAt(i), 36);
        }
        return value;
    }

    // ---- device passwords and the local device lists ----

    private static final String WHERE_MAC = "UPPER(REPLACE(MacAddress, ':', '')) = ?";

    private static String[] macArgs(String macAddress) {
        return new String[]{getRemoveColonMacFormat(macAddress).toUpperCase(Locale.ROOT)};
    }

    /**
     * The BLE password of a device: the default password that the white list, else the
     * unassigned list, gives for its MAC; else defaultPassword when given, else the client's
     * device password, else DefaultPassword.PWD_DEFAULT.
     */
    public static String getBLEPassword(Context context, String macAddress, String defaultPassword) {
        try {
            List<SqLiteWhiteListDeviceModel> whiteList = new SqLiteWhiteListDeviceModel().load(context, WHERE_MAC, macArgs(macAddress));
            if (!whiteList.isEmpty() && !TextUtils.isEmpty(whiteList.get(0).getDefaultPassword())) {
                return whiteList.get(0).getDefaultPassword();
            }
            List<SqLiteUnassignedDeviceModel> unassigned = new SqLiteUnassignedDeviceModel().load(context, WHERE_MAC, macArgs(macAddress));
            if (!unassigned.isEmpty() && !TextUtils.isEmpty(unassigned.get(0).getDefaultPassword())) {
                return unassigned.get(0).getDefaultPassword();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        if (!TextUtils.isEmpty(defaultPassword)) {
            return defaultPassword;
        }
        String clientPassword = SPreferences.getClientConfigDevicePassword(context);
        return !TextUtils.isEmpty(clientPassword) ? clientPassword : DefaultPassword.PWD_DEFAULT.getPassword();
    }

    /**
     * The password of group index + 1 (0..4) that the white list, else the unassigned list, gives
     * for the MAC; getBLEPassword when the group has none.
     */
    public static String getMultiBLEPassword(Context context, String macAddress, int index) {
        String password = null;
        try {
            List<SqLiteWhiteListDeviceModel> whiteList = new SqLiteWhiteListDeviceModel().load(context, WHERE_MAC, macArgs(macAddress));
            if (!whiteList.isEmpty()) {
                SqLiteWhiteListDeviceModel m = whiteList.get(0);
                password = pick(index, m.getPasswordGroup1(), m.getPasswordGroup2(), m.getPasswordGroup3(), m.getPasswordGroup4(), m.getPasswordGroup5());
            }
            if (TextUtils.isEmpty(password)) {
                List<SqLiteUnassignedDeviceModel> unassigned = new SqLiteUnassignedDeviceModel().load(context, WHERE_MAC, macArgs(macAddress));
                if (!unassigned.isEmpty()) {
                    SqLiteUnassignedDeviceModel m = unassigned.get(0);
                    password = pick(index, m.getPasswordGroup1(), m.getPasswordGroup2(), m.getPasswordGroup3(), m.getPasswordGroup4(), m.getPasswordGroup5());
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return !TextUtils.isEmpty(password) ? password : getBLEPassword(context, macAddress, null);
    }

    private static String pick(int index, String... groups) {
        return index >= 0 && index < groups.length ? groups[index] : null;
    }

    /** The white-list row of a device, by serial number or MAC; an empty row when there is none. */
    public static SqLiteWhiteListDeviceModel getWhiteListDeviceModel(Context context, String serialOrMac) {
        try {
            List<SqLiteWhiteListDeviceModel> list = new SqLiteWhiteListDeviceModel().load(context,
                    "SerialNumber = ? OR " + WHERE_MAC, new String[]{serialOrMac, macArgs(serialOrMac)[0]});
            if (!list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return new SqLiteWhiteListDeviceModel();
    }

    /**
     * Whether the cooler (and, when macAddress is given, this device) is associated here: in
     * the white list with that cooler, or waiting for upload in the assigned list.
     */
    public static boolean isAssociated(Context context, String coolerSN, String macAddress) {
        String where = "UPPER(CoolerId) = ?";
        String[] args = new String[]{coolerSN == null ? "" : coolerSN.trim().toUpperCase(Locale.ROOT)};
        if (!TextUtils.isEmpty(macAddress)) {
            where += " AND " + WHERE_MAC;
            args = new String[]{args[0], macArgs(macAddress)[0]};
        }
        return new SqLiteWhiteListDeviceModel().count(context, where, args) > 0
                || new SqLiteAssignedDeviceModel().count(context, where, args) > 0;
    }

    /** Whether the device is in the unassigned list, i.e. free to be associated. */
    public static boolean isDeviceAvailableForAssociation(Context context, String macAddress) {
        return new SqLiteUnassignedDeviceModel().count(context, WHERE_MAC, macArgs(macAddress)) > 0;
    }

    // ---- firmware ----

    /** A firmware byte of the advertisement: major in the high nibble, minor in the low one. */
    public static float getFirmwareVersion(byte firmware) {
        return Float.parseFloat(((firmware >> 4) & 0x0F) + "." + (firmware & 0x0F));
    }

    public static String getDeviceFirmware(int major, int minor) {
        return major + "." + minor;
    }

    /** Lowest firmware that has the power-saving frames. */
    public static final float POWER_SAVING_FRAMES_MIN_FIRMWARE = 2.0f;

    public static boolean isPowerSavingModeFramesSupported(SmartDeviceType type, float firmware) {
        return type != null && firmware >= POWER_SAVING_FRAMES_MIN_FIRMWARE;
    }

    /**
     * A firmware file name as stored here: the last part of the path with anything but letters,
     * digits, '.', '_' and '-' turned into '_'; without its extension when withExtension is false.
     */
    public static String GetModifiedHexFileName(String fileName, boolean withExtension) {
        if (fileName == null) {
            return "";
        }
        String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (!withExtension && name.lastIndexOf('.') > 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        return name;
    }

    public static String getOperationStatusValue(SmartDeviceType type, int status) {
        if (status >= 0 && status < OPERATION_STATUS.length) {
            return OPERATION_STATUS[status];
        }
        return "Unknown (" + status + ")";
    }

    public static String ShowPasswordFailedAction(String tag, int reason) {
        String message = "Password failed, reason " + reason;
        MyBugfender.Log.w(tag, message);
        return message;
    }

    // ---- device, network and text ----

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
            return info != null && info.isConnected();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    /**
     * Hands back the model of a finished request; a 401 answer also sets the re-login flag, as the
     * upload callbacks do.
     */
    public static HttpModel getHttpModel(Context context, HttpModel httpModel) {
        HttpModel result = httpModel != null ? httpModel : new HttpModel();
        if (context != null && result.getStatusCode() == java.net.HttpURLConnection.HTTP_UNAUTHORIZED) {
            SPreferences.setIsUnauthorizedLoginRequired(context, true);
        }
        return result;
    }

    public static String getURLEncode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            MyBugfender.Log.e(TAG, e);
        }
        return "";
    }

    public static String getWIFIMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress().toUpperCase(Locale.ROOT);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return "";
    }

    /** Battery charge in percent. */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        return scale > 0 ? level * 100 / scale : level;
    }

    /** 1 when a charger is plugged in, else 0. */
    public static int isChargerConnected(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0 ? 1 : 0;
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(serviceClassName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Seconds since 1970. */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /** "DeviceNotFound" as "Device not found". */
    public static String properCaseToSentence(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String words = text.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').trim();
        return words.substring(0, 1).toUpperCase(Locale.ROOT) + words.substring(1).toLowerCase(Locale.ROOT);
    }

    public static String getDateToString(Date date) {
        return date == null ? "" : new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(date);
    }

    public static String getLogDateToString(Date date) {
        return date == null ? "" : new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(date);
    }

    /** Today at the given 12-hour time ("AM"/"PM"), as DateUtils.DATE_TIME_FORMAT text. */
    public static String getCurrentDateWithCustomTIme(int hour, int minute, String amPm) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hourOfDay = hour % 12 + ("PM".equalsIgnoreCase(amPm) ? 12 : 0);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = new SimpleDateFormat(DateUtils.DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(calendar.getTime());
    }

    public static void printNameValuePair(String url, List<NameValuePair> nameValuePairs) {
        if (nameValuePairs == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("Request Parameters for ").append(url).append(" :");
        for (NameValuePair pair : nameValuePairs) {
            sb.append(' ').append(pair.getName()).append('=').append(pair.getValue());
        }
        MyBugfender.Log.d(TAG, sb.toString());
    }

    /** Adds one row (title, data, status) for the command to a command-result list. */
    public static void addCommandDataModel(ArrayList<CommandDataModel> list, String title, String data, int statusId, Commands command) {
        CommandDataModel model = new CommandDataModel();
        model.Command = command;
        model.CommandId = command != null ? command.getCommandsIndex() : 0;
        model.Title = title;
        model.Data = data;
        model.StatusId = statusId;
        list.add(model);
    }

    public static void sendBugfenderInfo(Integer userId, String userName) {
        MyBugfender.Log.i(TAG, "User : " + userId + " " + userName);
    }

    /** Listen connection string of the notification hub (no key is held here). */
    public static String getConnectionStringForNotification() {
        return "Endpoint=sb://localhost/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=";
    }

    public static String getNotificationHub() {
        return "frigoglass-qc";
    }

    // ---- screens ----

    public static ProgressDialog showProgressDialog(Activity activity, String title, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    // ---- files ----

    public static boolean MemoryCardCheck() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean WriteString(String filePath, String text) {
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    public static String readStringFromStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Copies the app's databases to the "Database" folder of its external files. */
    public static void copyDBToLocal(Context context) {
        try {
            File databases = context.getDatabasePath("x").getParentFile();
            File target = new File(context.getExternalFilesDir(null), "Database");
            File[] files = databases != null ? databases.listFiles() : null;
            if (files == null) {
                return;
            }
            if (!target.exists() && !target.mkdirs()) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(new File(target, file.getName()))) {
                        copy(in, out);
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Saves each JPEG image (FFD8 ... FFD9) of downloaded image data as camera_1.jpg, camera_2.jpg,
     * ... in the folder.
     */
    public static void splitAndSave(byte[] data, String folder) {
        if (data == null) {
            return;
        }
        int index = 1;
        int start = -1;
        for (int i = 0; i + 1 < data.length; i++) {
            if (start < 0 && (data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD8) {
                start = i;
            } else if (start >= 0 && (data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD9) {
                try (FileOutputStream out = new FileOutputStream(new File(folder, "camera_" + index + ".jpg"))) {
                    out.write(data, start, i + 2 - start);
                    index++;
                } catch (IOException e) {
                    MyBugfender.Log.e(TAG, e);
                }
                start = -1;
                i++;
            }
        }
    }
}
