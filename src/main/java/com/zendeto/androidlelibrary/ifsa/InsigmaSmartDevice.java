package com.zendeto.androidlelibrary.ifsa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.google.gson.Gson;
import com.zendeto.androidlelibrary.ble.BluetoothLeDeviceStore;
import com.zendeto.androidlelibrary.ble.BluetoothLeScanner;
import com.zendeto.androidlelibrary.ble.ScanType;
import com.zendeto.androidlelibrary.ble.ScannerCallback;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.ble.SmartDeviceCallback;
import com.zendeto.androidlelibrary.ble.SmartDeviceManager;
import com.zendeto.androidlelibrary.ble.SmartDeviceModel;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.ble.SmartDeviceUtils;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.DateUtils;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.ifsa.callback.SmartCallback;
import com.zendeto.androidlelibrary.ifsa.model.RemoteCommand;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceCommand;
import com.zendeto.androidlelibrary.sqlite.SqLiteDeviceData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for both the SmartDeviceManager it creates and its own BluetoothLeScanner,
 * so connection, data, progress and scan events all land on this object.
 */
public final class InsigmaSmartDevice implements SmartDeviceCallback, ScannerCallback {

    private static final String TAG = InsigmaSmartDevice.class.getName();
    private SmartDeviceManager smartDeviceManager;
    private SmartCallback smartCallback;
    private Handler mHandler;
    private Context context;
    private SmartDevice smartDevice;

    /**
     * Upper bound for a page's end index in downloadPartialEvent when the device's current index
     * has fallen below the last-read index; the Sollatek types listed there use the next constant
     * instead.
     */
    private final int totalNumberOfEventInDevice = 13568;
    private final int totalNumberOfEventsInSollatekDevice = 13056;

    private BluetoothLeScanner mScanner;

    /**
     * Timeouts in milliseconds, passed to executeCommand and Handler.postDelayed. eraseDataTimeout
     * and fetchDataTimeout guard single commands, imageDownloadTimeout is re-armed on each image
     * progress tick, remoteCommandTimeout guards remote commands and directDFUTimeout guards each
     * direct-DFU step.
     */
    private int eraseDataTimeout = 5000;
    private int imageDownloadTimeout = 5000;
    private int fetchDataTimeout = 20 * 1000;
    private int remoteCommandTimeout = 20 * 1000;
    private int directDFUTimeout = 5000;
    /**
     * Page size for the paged event read; the public downloadPartialEvent sets it, and a
     * successful MODIFY_LAST_READ_EVENT_INDEX reply reuses it for the next EVENT_COUNT.
     */
    private int numberOfEventInSinglePage = 0;
    private int totalEventPerPage = 0;
    /**
     * End index of the last READ_EVENT_X_TO_Y request, written back to the device as the new
     * last-read index once that page's data arrives.
     */
    private int modifiedEventIndex = 0;
    /**
     * Current event index from the most recent EVENT_COUNT reply, held until the range entry of
     * the same reply is parsed.
     */
    private int currentEventIndex = 0;
    /**
     * Set when an erase the caller did not start completes, so the next SET_REAL_TIME_CLOCK reply
     * triggers restartDevice once; resetFlag clears it on construction, connect and disconnect.
     */
    private boolean canRestartEnable = false;
    /**
     * True while a caller-started eraseAllEvents is pending; it routes the erase reply to
     * onEraseAllEvents and keeps the restart flag from being armed.
     */
    private boolean isEraseAllEventsClick = false;

    /**
     * Command most recently handed to the manager by executeCommand; cancelCommand names it in the
     * log, and onDataProgress ignores ticks while it is null or STM_DFU.
     */
    private Commands mCurrentCommand = null;
    /**
     * Timeout action armed by executeCommand, onDataProgress and onImageDownloadProgress. If a
     * remote command is pending it is closed as a failure and the link stays up; otherwise the
     * device is disconnected.
     */
    private Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {

            MyBugfender.Log.d(TAG, "cancelCommand", 4);
            MyBugfender.Log.d(TAG, (mCurrentCommand != null) ? mCurrentCommand.toString() + ": Timed out" :
                    "cancelCommand", 2);
            if (isCancelRemoteCommand(mCurrentCommand) == false) {
                disconnect();
            }
        }
    };

    /**
     * Id taken from the first byte of the last remote command; replies whose command index equals
     * it are treated as remote results. sendRemoteCommandCallback sets it back to 0, and
     * updateCommandStatus reports nothing while it is 0.
     */
    private int commandId = 0;
    /**
     * Hub Wi-Fi MAC as bytes, written at the start of every remote command result; it is empty
     * when the MAC cannot be read or decoded.
     */
    private byte[] hubMacAddressHex;
    /**
     * Id carried by the remote command object; when it is zero, the result records commandId as
     * the type command id instead.
     */
    private int smartDeviceCommandId = 0;

    /**
     * resetFlag runs first so a fresh instance never restarts the device. The Handler is bound to
     * the main looper, so commands, timeouts and delayed callbacks in this class all run on the
     * main thread.
     */
    public InsigmaSmartDevice(Context context, SmartDevice smartDevice, SmartCallback smartCallback) {
        resetFlag();
        mHandler = new Handler(context.getMainLooper());
        this.context = context;
        this.smartDevice = smartDevice;
        this.smartCallback = smartCallback;
        this.smartDeviceManager = new SmartDeviceManager(context, this, true);
        try {
            // A failure here only leaves remote results without hub MAC bytes; construction
            // continues.
            hubMacAddressHex = Utils.hexToBytes(Utils.getWIFIMacAddress(context));
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            hubMacAddressHex = new byte[]{};
        }
        // The scanner is only ever started with ScanType.DfuDevices, to find the device again once
        // it has been put in DFU mode; its results come back through onDeviceFound and
        // onScanFailed.
        mScanner = new BluetoothLeScanner("IFSA", this, context, false, false);
    }

    /**
     * Both this and isReady return false once onDestroy has dropped the manager.
     */
    public boolean isConnected() {
        return smartDeviceManager != null && smartDeviceManager.isConnected().booleanValue();
    }

    public boolean isReady() {
        return smartDeviceManager != null && smartDeviceManager.isReady().booleanValue();
    }

    /**
     * Stores the password on the device model, then asks the manager to connect; the outcome
     * arrives asynchronously through onConnect or onDisconnect. Nothing happens after onDestroy
     * has cleared the device or context.
     */
    public synchronized void connectDevice(String password) {
        MyBugfender.Log.d(TAG, "connectDevice", 4);
        resetFlag();
        if (smartDevice != null && context != null) {
            smartDevice.setPassword(password);
            MyBugfender.Log.d(TAG, "Connecting to:" + smartDevice.getSerialNumber(), 2);
            if (smartDeviceManager != null) {
                smartDevice.setPassword(password);
                smartDeviceManager.connect(smartDevice);
            }

        }
    }

    public SmartDevice getSmartDevice() {
        return smartDevice;
    }

    public synchronized void disconnectDevice() {
        disconnect();
    }

    /**
     * Reports false, not true, once onDestroy has dropped the manager.
     */
    public synchronized boolean isDisconnected() {
        if (smartDeviceManager != null) {
            return smartDeviceManager.isDisconnected();
        } else {
            return false;
        }
    }

    public synchronized boolean isEventDataAvailable() {
        MyBugfender.Log.d(TAG, "isEventDataAvailable", 4);
        if (smartDevice != null) {
            return smartDevice.isEventDataAvailable();
        } else {
            return false;
        }
    }

    /**
     * Starts the paged event read: stores the page size and asks for EVENT_COUNT. The reply is
     * parsed in showCommandData, which calls the private overload. After each page the last-read
     * index is written back and this method runs again with the same page size, until the indices
     * meet and the events are erased.
     */
    public synchronized void downloadPartialEvent(int numberOfEvent) {
        numberOfEventInSinglePage = numberOfEvent;
        totalEventPerPage = numberOfEvent;
        executeCommand(Commands.EVENT_COUNT, null, fetchDataTimeout);
    }

    /**
     * Chooses the next page from the device's current index and the last-read index. Equal indices
     * mean everything is read: the events are erased and the final partial callback fires two
     * seconds later. If current is ahead, up to one page after the last-read index is requested.
     * Example: current 250, last 100, page 50 requests 101 to 150; current 120 requests 101 to
     * 120.
     */
    private void downloadPartialEvent(int currentEventIndex, int lastEventIndex) {
        if (currentEventIndex >= lastEventIndex) {
            if (currentEventIndex == lastEventIndex) {
                if (SDKInsigma.isDebug()) {
                    MyBugfender.Log.d(TAG, "downloadPartialEvent: completed.", 4);
                }
                // The erase is queued first and the finished callback, with its last flag true, is
                // posted two seconds later; the erase reply itself is handled in onCommandData.
                executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);
                if (mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (smartCallback != null) {
                                smartCallback.onPartialDataDownloaded(true, null, null, true);
                            }
                        }
                    }, 2000);
                }
            } else {
                // The unread count is the gap between the two indices, so the page end never
                // passes the device's current index.
                int totalUnreadEvents = currentEventIndex - lastEventIndex;
                int to;
                if (totalUnreadEvents < numberOfEventInSinglePage) {
                    to = (lastEventIndex + totalUnreadEvents);
                } else {
                    to = (lastEventIndex + numberOfEventInSinglePage);
                }
                if (SDKInsigma.isDebug()) {
                    MyBugfender.Log.d(TAG, "downloadPartialEvent: currentEventIndex => " + currentEventIndex + " " +
                            "lastEventIndex => " + lastEventIndex + " totalUnreadEvents => " + totalUnreadEvents +
                            " " + "numberOfEventInSinglePage => " + numberOfEventInSinglePage, 4);
                }
                downloadDataFromXToY(lastEventIndex + 1, to);
            }
        } else {
            // The current index is behind the last-read index, so the read continues toward the
            // top of the event range. For example, with last 13540, page 50 and a non-Sollatek
            // device, the end becomes min(13590, 13568) = 13568 and events 13541 to 13568 are
            // requested.
            int maxEvent;

            if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFMB ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekJEA ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFM2BB ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFX ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR1 ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR3 ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR4) {
                maxEvent = totalNumberOfEventsInSollatekDevice;
            } else {
                maxEvent = totalNumberOfEventInDevice;
            }

            int maxIndex = Math.min(numberOfEventInSinglePage + lastEventIndex, maxEvent);
            downloadDataFromXToY(lastEventIndex + 1, maxIndex);
        }
    }

    /**
     * Sends READ_EVENT_X_TO_Y with a five-byte payload: a byte holding 1, then the start and end
     * indices as 16-bit values written by BinaryReader. No timeout is armed (-1). The end index is
     * remembered so the later write-back covers exactly this page.
     */
    private void downloadDataFromXToY(int startEventIndex, int lastIndex) {
        try {
            Commands command = Commands.READ_EVENT_X_TO_Y;
            int numberOfEvent = 1;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (SDKInsigma.isDebug()) {
                MyBugfender.Log.d(TAG, "downloadDataFromXToY: startEventIndex => " + startEventIndex + " " +
                        "lastIndex => " + lastIndex, 4);
            }
            byteArrayOutputStream.write(numberOfEvent);
            BinaryReader.writeUInt16(byteArrayOutputStream, startEventIndex);
            BinaryReader.writeUInt16(byteArrayOutputStream, lastIndex);
            modifiedEventIndex = lastIndex;
            byte[] data = byteArrayOutputStream.toByteArray();
            if (SDKInsigma.isDebug()) {
                MyBugfender.Log.d(TAG, "downloadDataFromXToY: request => " + Utils.bytesToHex(data), 4);
            }
            executeCommand(command, data, -1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes modifiedEventIndex back as the device's last-read index. The Short branch of
     * writeByte emits it low byte first, so 150 becomes 0x96 0x00. If the value cannot be encoded,
     * nothing is sent and the paging loop stops here.
     */
    private void updateLastReadIndexCommand() {
        Class<?> type = Short.class;
        Commands command = Commands.MODIFY_LAST_READ_EVENT_INDEX;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (!writeByte(type, byteArrayOutputStream, command, String.valueOf(modifiedEventIndex))) {
            return;
        }
        byte[] data = byteArrayOutputStream.toByteArray();
        if (SDKInsigma.isDebug()) {
            MyBugfender.Log.d(TAG, "updateLastReadIndexCommand: data => " + Utils.bytesToHex(data), 4);
        }
        executeCommand(command, data, -1);
    }

    /**
     * Starts a full download of unread events. The reply first reaches onCommandData with a record
     * count, and the records then reach onData. onData erases them and delivers them after two
     * seconds, or sets the clock when there are none.
     */
    public synchronized void downloadData() {
        MyBugfender.Log.d(TAG, "downloadData", 4);
        executeCommand(Commands.READ_AVAILABLE_UNREAD_EVENT, null, fetchDataTimeout);
    }

    /**
     * Cancels by dropping the connection; no separate cancel command is sent.
     */
    public synchronized void cancelDownloadData() {
        MyBugfender.Log.d(TAG, "cancelDownloadData", 4);
        disconnect();
    }

    /**
     * Marks the erase as caller-started before queuing it, so the reply in onCommandData reports
     * onEraseAllEvents and does not arm a restart.
     */
    public synchronized void eraseAllEvents() {
        MyBugfender.Log.d(TAG, "eraseAllEvents", 4);
        isEraseAllEventsClick = true;
        executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);
    }

    /**
     * Only queues the clock command while a manager exists, that is, before onDestroy.
     */
    public synchronized void setClockTime() {
        if (smartDeviceManager != null) {
            setDeviceTime();
        }
    }

    /**
     * The payload is the interval as one 16-bit BinaryReader value, sent with no timeout.
     */
    private synchronized void setAdvertisementInterval(int value) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            BinaryReader.writeUInt16(os, value);
            executeCommand(Commands.SET_INTERVAL, os.toByteArray(), -1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low eight bits, so the power must fit in one
     * byte; -4, for example, is sent as 0xFC.
     */
    private synchronized void setTransmitPower(int value) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(value);
            executeCommand(Commands.SET_GLOBAL_TX_POWER, os.toByteArray(), -1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private synchronized void setBeaconFrameType(boolean isBattery, boolean isDeviceInfo,
                                                 boolean isDiagnostic, boolean isOther) {
        try {
            if (!Utils.isPowerSavingModeFramesSupported(smartDevice.getSmartDeviceType(),
                    Float.parseFloat(smartDeviceManager.getFirmwareNumber()))) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(1);//Set
                os.write(1);//One Byte of Data
                os.write(isBattery ? 1 : 0);
                os.write(isDeviceInfo ? 1 : 0);
                os.write(isDiagnostic ? 1 : 0);
                os.write(isOther ? 1 : 0);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Sends the frame on/off flags as one byte each after a fixed 1, 1 header. When
     * isPowerSavingModeFramesSupported is false, only the first four flags are sent (six bytes);
     * otherwise all eight follow (ten bytes). A firmware number that Float.parseFloat cannot read
     * ends in the catch, and nothing is sent.
     */
    private synchronized void setBeaconFrameType(boolean isBattery, boolean isDeviceInfo,
                                                 boolean isDiagnostic, boolean isOther,
                                                 boolean isIBeacon, boolean isEddystoneUID,
                                                 boolean isEddystoneURL, boolean isEddystoneTLM) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            if (!Utils.isPowerSavingModeFramesSupported(smartDevice.getSmartDeviceType(),
                    Float.parseFloat(smartDeviceManager.getFirmwareNumber()))) {
                os.write(1);//Set
                os.write(1);//One Byte of Data
                os.write(isBattery ? 1 : 0);
                os.write(isDeviceInfo ? 1 : 0);
                os.write(isDiagnostic ? 1 : 0);
                os.write(isOther ? 1 : 0);
            } else {
                os.write(1);//Set
                os.write(1);//One Byte of Data
                os.write(isBattery ? 1 : 0);
                os.write(isDeviceInfo ? 1 : 0);
                os.write(isDiagnostic ? 1 : 0);
                os.write(isOther ? 1 : 0);
                os.write(isIBeacon ? 1 : 0);
                os.write(isEddystoneUID ? 1 : 0);
                os.write(isEddystoneURL ? 1 : 0);
                os.write(isEddystoneTLM ? 1 : 0);
            }
            executeCommand(Commands.SET_EDDYSTONE, os.toByteArray(), -1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    private synchronized void setiBeaconUUID(String uuid) {
        updateEddystoneIbeaconUUID(uuid);
    }

    /**
     * Dashes are removed before the hex is decoded, and the decoded bytes follow a 2, 1 header. A
     * decoding error is logged and no command is sent.
     */
    private synchronized void updateEddystoneIbeaconUUID(String uuid) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(2);
            os.write(1);
            byte[] arr = Utils.hexToBytes(uuid.replace("-", ""));
            os.write(arr);
            byte[] cmd = os.toByteArray();
            executeCommand(Commands.SET_EDDYSTONE, cmd, -1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Payload: 2, 2, then major and minor as hand-built 16-bit little-endian values, then measured
     * power as one byte through writeByte. Example: major 1, minor 258, power -59 gives 02 02 01
     * 00 02 01 C5.
     */
    private synchronized void setiBeaconConfigurationWithMajor(int major, int minor, short measuredPower) {
        try {
            ByteArrayOutputStream os = null;
            final Class<?>[] paramType = //data types
                    {Short.class, Short.class, Byte.class};
            os = new ByteArrayOutputStream();
            os.write(2);
            os.write(2);

            byte[] val = {(byte) (major & 0xFF), (byte) ((major >> 8) & 0xFF)};
            try {
                os.write(val);
            } catch (IOException e) {
                MyBugfender.Log.e(TAG, e);
            }
            byte[] val2 = {(byte) (minor & 0xFF), (byte) ((minor >> 8) & 0xFF)};
            try {
                os.write(val2);
            } catch (IOException e) {
                MyBugfender.Log.e(TAG, e);
            }
            Class<?> type = paramType[2];

            // writeByte with type Byte keeps the low eight bits of the parsed value; non-numeric
            // text makes it return false, and the command is dropped.
            if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(measuredPower))) {
                return;
            }
            byte[] bytes = os.toByteArray();
            executeCommand(Commands.SET_EDDYSTONE, bytes, -1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Payload: 2, 3, then enable as one byte, power as a little-endian short, position as one byte
     * and rate as a little-endian short, eight bytes in all. The first field writeByte fails to
     * encode, such as a power outside the short range, ends the method before anything is sent.
     * Example: 1, 0, 2, 1000 gives 02 03 01 00 00 02 E8 03.
     */
    private synchronized void setiBeaconBroadcastConfiguration(int beaconEnable, int power,
                                                               int position, int rate) {
        Class<?>[] paramType = //data types
                {Byte.class, Short.class, Byte.class, Short.class};
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(2);//
        os.write(3);//
        Class<?> type = paramType[0];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(beaconEnable))) {
            return;
        }
        type = paramType[1];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(power))) {
            return;
        }
        type = paramType[2];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(position))) {
            return;
        }
        type = paramType[3];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(rate))) {
            return;
        }
        byte[] bytes = os.toByteArray();
        executeCommand(Commands.SET_EDDYSTONE, bytes, -1);
    }

    /**
     * Builds a fixed 19-byte frame: 3, 1, the namespace in bytes 2 to 11 and the instance in bytes
     * 12 to 17, with byte 18 left zero. Arrays.copyOf cuts longer input and zero-pads shorter
     * input, so a 4-byte instance fills bytes 12 to 15 and leaves 16 and 17 zero.
     */
    private synchronized void setEddystoneUID(String namespace, String instance) {
        try {
            namespace = namespace.replace("-", "");
            instance = instance.replace("-", "");

            byte[] os1 = new byte[19];
            os1[0] = 3;
            os1[1] = 1;
            byte[] os = Arrays.copyOf(Utils.hexToBytes(namespace), 10);
            byte[] os2 = Arrays.copyOf(Utils.hexToBytes(instance), 6);

            System.arraycopy(os, 0, os1, 2, os.length);
            System.arraycopy(os2, 0, os1, os.length + 2, os2.length);
            executeCommand(Commands.SET_EDDYSTONE, os1, -1);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Same eight-byte layout and per-field failure rule as setiBeaconBroadcastConfiguration, but
     * led by 3, 3; the leading 3 is the same one setEddystoneUID writes.
     */
    private synchronized void setEddystoneUIDConfiguration(int beaconEnable, int power,
                                                           int position, int rate) {
        Class<?>[] paramType = //data types
                {Byte.class, Short.class, Byte.class, Short.class};
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(3);//
        os.write(3);//
        Class<?> type = paramType[0];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(beaconEnable))) {
            return;
        }
        type = paramType[1];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(power))) {
            return;
        }
        type = paramType[2];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(position))) {
            return;
        }
        type = paramType[3];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(rate))) {
            return;
        }
        byte[] bytes = os.toByteArray();
        executeCommand(Commands.SET_EDDYSTONE, bytes, -1);
    }

    /**
     * Packs the URL into a 19-byte frame. The frame holds 4, 1, the index of the matched scheme
     * prefix, up to 16 host bytes (15 when a domain code follows), one domain-code byte, then as
     * much of the text after the domain as still fits. The prefix and domain tables come from
     * Utils.urlSchemePrefix and Utils.urlDomainCode, and unused trailing bytes stay zero.
     */
    private synchronized void setEddystoneURL(String url) {
        int os = 0;
        String post = "";
        byte[] os1 = new byte[19];
        os1[0] = 4;
        os1[1] = 1;
        byte url_encoding = 0;
        int url_scheme_count = Utils.urlSchemePrefix.length;
        // Every prefix is tested, so when more than one matches, the last matching index is kept
        // and each matched prefix is removed from the string.
        for (int count = 0; count < url_scheme_count; count++) {
            os = url.indexOf(Utils.urlSchemePrefix[count]);
            if (os > -1) {
                url_encoding = (byte) count;
                url = url.replace(Utils.urlSchemePrefix[count], "");
            }
        }

        // Domain code index, -1 when no known domain suffix is present
        os = -1;
        int url_domain_count = Utils.urlDomainCode.length;
        // Only the first domain entry found splits the string: the text before it stays as the
        // host, and the text after it becomes post.
        for (int count = 0; count < url_domain_count; count++) {
            int dom_cnt = url.indexOf(Utils.urlDomainCode[count]);
            if (dom_cnt > -1) {
                post = url.substring(dom_cnt + Utils.urlDomainCode[count].length(), url.length());
                url = url.substring(0, dom_cnt);
                os = count;
                break;
            }
        }

        os1[2] = url_encoding;
        // When the host contains the specific domain text tested here, a non-empty path after the
        // first slash is replaced by the decimal form of Utils.encodeSerial applied to it.
        if (url.indexOf("eiot.co") > -1) {
            if (url.indexOf('/') > -1) {
                String serialNo = url.substring(url.indexOf('/') + 1);
                if (!serialNo.equalsIgnoreCase("")) {
                    // Encode the trimmed serial number part
                    long encodedString = Utils.encodeSerial(url.substring(url.indexOf('/') + 1).trim());
                    // replace the serial no part with the encoded serial and make the url
                    url = url.replace(serialNo, String.valueOf(encodedString));
                }
            }
        }
        byte[] urlBytes = url.getBytes();
        int count = urlBytes.length;
        // 16 host bytes fit after the 3 header bytes, or 15 when the domain code follows them.
        int max = os > -1 ? 15 : 16;
        // For example, a 20-byte host with a domain code is cut to 15 bytes, filling indices 3 to
        // 17.
        count = (count > max) ? max : count;

        System.arraycopy(urlBytes, 0, os1, 3, count);
        // The domain code goes right after the host. When there is no text after the domain, index
        // 0 is written as 0x07 instead; any other index is written as it is.
        if (os > -1) {
            if (!post.isEmpty() && !post.equalsIgnoreCase("") && post.length() != 0) {
                os1[3 + count] = (byte) os;
            } else {
                if (os == 0)
                    os1[3 + count] = 0x07;
                else
                    os1[3 + count] = (byte) os;
            }
        }
        if (!post.isEmpty() || !post.equalsIgnoreCase("") || post.length() > 0) {
            int posCount = 0;
            byte[] encodePost_Bytes = null;
            int max_count = 0;
            String postEncodedUrl = post;

            // For the same domain text, the part after the domain is replaced by its encoded
            // decimal form.
            if (url.indexOf("eiot.co") > -1) {
                // Encode the part after the domain
                long encodedPST = Utils.encodeSerial(post);
                postEncodedUrl = String.valueOf(encodedPST);
            }

            encodePost_Bytes = postEncodedUrl.getBytes();
            posCount = encodePost_Bytes.length;
            // The tail starts at 4 + count and is cut so the frame never passes 19 bytes; with a
            // 10-byte host, at most 5 tail bytes fit, at indices 14 to 18.
            if ((posCount + 4 + count) <= 19) {
                max_count = posCount;
            } else {
                max_count = 19 - (4 + count);
            }
            System.arraycopy(encodePost_Bytes, 0, os1, 4 + count, max_count);
        }
        Commands cmd = Commands.SET_EDDYSTONE;
        executeCommand(cmd, os1, -1);
    }

    /**
     * Same eight-byte configuration layout as the other configuration builders, led by 4, 3.
     */
    private synchronized void setEddystoneURLConfiguration(int beaconEnable, int power,
                                                           int position, int rate) {
        Class<?>[] paramType = //data types
                {Byte.class, Short.class, Byte.class, Short.class};
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(4);//
        os.write(3);//
        Class<?> type = paramType[0];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(beaconEnable))) {
            return;
        }
        type = paramType[1];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(power))) {
            return;
        }
        type = paramType[2];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(position))) {
            return;
        }
        type = paramType[3];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(rate))) {
            return;
        }
        byte[] bytes = os.toByteArray();
        executeCommand(Commands.SET_EDDYSTONE, bytes, -1);
    }

    /**
     * Same eight-byte configuration layout, led by 5, 3.
     */
    private synchronized void setEddystoneTLMConfiguration(int beaconEnable, int power,
                                                           int position, int rate) {
        Class<?>[] paramType = //data types
                {Byte.class, Short.class, Byte.class, Short.class};
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(5);//
        os.write(3);//
        Class<?> type = paramType[0];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(beaconEnable))) {
            return;
        }
        type = paramType[1];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(power))) {
            return;
        }
        type = paramType[2];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(position))) {
            return;
        }
        type = paramType[3];
        if (!writeByte(type, os, Commands.SET_EDDYSTONE, String.valueOf(rate))) {
            return;
        }
        byte[] bytes = os.toByteArray();
        executeCommand(Commands.SET_EDDYSTONE, bytes, -1);
    }

    public synchronized boolean isImageDataAvailable() {
        MyBugfender.Log.d(TAG, "isImageDataAvailable", 4);
        if (smartDevice != null) {
            return smartDevice.isImageDataAvailable();
        } else {
            return false;
        }
    }

    /**
     * The reply becomes a JSON list through getImageSequenceTableJsonArray and is delivered via
     * onImageSequenceTableDownloaded, with success meaning status 1.
     */
    public synchronized void getImageSequenceTable() {
        MyBugfender.Log.d(TAG, "getImageSequenceTable", 4);
        executeCommand(Commands.READ_IMAGE_FILE_TABLE, null, fetchDataTimeout);
    }

    public synchronized void downloadImageData() {
        executeCommand(Commands.READ_IMAGE_DATA, null, fetchDataTimeout);
    }

    /**
     * The sequence number is converted by Utils.getIntBytes and guarded by the 20-second fetch
     * timeout; deleteImageDataForSequence does the same.
     */
    public synchronized void downloadImageDataForSequence(int imageSeqNumber) {
        executeCommand(Commands.READ_IMAGE_SPECIFIC_SEQUENCE, Utils.getIntBytes(imageSeqNumber),
                fetchDataTimeout);
    }

    /**
     * The outcome is reported from onCommandData through onImageDeleted, true only for status 1.
     */
    public synchronized void deleteImageDataForSequence(int imageSeqNumber) {
        executeCommand(Commands.DELETE_IMAGE, Utils.getIntBytes(imageSeqNumber), fetchDataTimeout);
    }

    private synchronized void cancelImageDownloadData() {
        MyBugfender.Log.d(TAG, "cancelImageDownloadData", 4);
        disconnect();
    }

    /**
     * The firmware number is reported before the connected event, so it is already known when the
     * caller handles onDeviceConnected.
     */
    @Override
    public void onConnect(SmartDevice device) {
        MyBugfender.Log.d(TAG, "onConnect", 4);
        if (smartCallback != null && smartDeviceManager != null) {
            smartCallback.onUpdateFirmwareNumber(smartDeviceManager.getFirmwareNumber());
        }
        if (smartCallback != null) {
            smartCallback.onDeviceConnected(device);
        }
    }

    @Override
    public void onConnectStateChange(SmartDevice device, String action, Boolean connectionState) {
        MyBugfender.Log.d(TAG, "onConnectStateChange", 4);
    }

    /**
     * Clearing the timeout stops a pending cancelCommand from acting on a link that is already
     * gone. The caller is told only while the Handler exists, so nothing is reported after
     * onDestroy.
     */
    @Override
    public void onDisconnect(SmartDevice device) {
        MyBugfender.Log.d(TAG, "onDisconnect", 4);
        resetFlag();
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
            if (smartCallback != null) {
                smartCallback.onDeviceDisconnected(device);
            }
        }
    }

    /**
     * Handles parsed event data, and the order of checks matters. A READ_EVENT_X_TO_Y page is
     * handled first. Otherwise a command whose index matches the pending remote commandId takes
     * the remote branch, where only FETCH_DATA is handled. Only after that is
     * READ_AVAILABLE_UNREAD_EVENT handled as a local download. Any exception is logged and
     * swallowed.
     */
    @Override
    public void onData(final SmartDevice device, final Commands command, final ArrayList<BLETagModel>
            data, final ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "onData", 4);

        try {
            if (mHandler != null && smartCallback != null) {
                mHandler.removeCallbacks(cancelCommand);
                if (command == Commands.READ_EVENT_X_TO_Y) {
                    // The last flag false tells the caller more pages may follow; the write-back
                    // of the last-read index then leads to the next EVENT_COUNT.
                    smartCallback.onPartialDataDownloaded(true, data, createRawData(rawData), false);
                    updateLastReadIndexCommand();
                } else if (command.getCommandsIndex() == commandId) {

                    // For a remote FETCH_DATA the records go to the caller first, then the command
                    // is closed with status 1 whether or not data was found.
                    if (command == Commands.FETCH_DATA) {
                        if (data.size() > 0) {
                            try {
                                if (smartCallback != null) {
                                    smartCallback.onDataDownloaded(true, data, createRawData(rawData));
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }

                            updateCommandStatus(command, command.getCommandsIndex(), null, 1, "Success: FETCH_DATA successfully Downloaded");
                        } else {
                            smartCallback.onUpdate("No data found.");
                            updateCommandStatus(command, command.getCommandsIndex(), null, 1, "Success: FETCH_DATA successfully But Data Not Found");
                        }
                    }
                } else if (command == Commands.READ_AVAILABLE_UNREAD_EVENT) {
                    if (data.size() > 0) {

                        MyBugfender.Log.d(TAG, "Executing erase data command", 3);


                        // Events are erased as soon as they are received, and the caller gets them
                        // two seconds later on the main thread. The erase reply then queues a
                        // clock set, which can restart the device.
                        executeCommand(Commands.ERASE_EVENT_DATA, null, eraseDataTimeout);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (smartCallback != null) {
                                        smartCallback.onDataDownloaded(true, data, createRawData(rawData));
                                    }
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        }, 2000);

                    } else {
                        MyBugfender.Log.d(TAG, "No data found.", 2);
                        // With nothing to read, only the clock is set, and the caller is told of
                        // failure after two seconds.
                        setDeviceTime();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (smartCallback != null) {
                                    smartCallback.onDataDownloaded(false, data, null);
                                }
                            }
                        }, 2000);

                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Works as a watchdog during multi-part transfers. Each tick replaces the pending timeout with
     * a fresh fetchDataTimeout while more is due, and the final tick clears it, so a transfer
     * times out only when progress stops. STM_DFU is excluded because its steps are sent with no
     * timeout.
     */
    @Override
    public void onDataProgress(SmartDevice device, int current, int total) {
        if (mCurrentCommand != null && mCurrentCommand != Commands.STM_DFU) {
            if (mHandler != null && smartCallback != null) {
                mHandler.removeCallbacks(cancelCommand);
                if (current < total) {
                    mHandler.postDelayed(cancelCommand, fetchDataTimeout);
                }
                if (current == total) {
                    mHandler.removeCallbacks(cancelCommand);
                }
                smartCallback.onDataProgress(current, total);
            }
        }
    }

    /**
     * Handles status replies. Only the first entry's command picks the branch, and the whole list
     * goes to showCommandData at the end. A reply matching the pending remote command is closed
     * through updateCommandStatus and returns early, except a FETCH_DATA with status 1, whose
     * records still arrive in onData. The other branches drive DFU steps, image table and delete
     * results, the download-count check, the erase follow-up and the clock-triggered restart.
     */
    @Override
    public void onCommandData(final SmartDevice device, final ArrayList<CommandDataModel> data, final ByteArrayOutputStream rawData) {
        MyBugfender.Log.d(TAG, "onCommandData", 4);
        // Any reply clears the pending timeout, even a reply for another command.
        mHandler.removeCallbacks(cancelCommand);
        if (data != null & context != null) {
            if (data.size() > 0) {

                final CommandDataModel model = data.get(0);
                MyBugfender.Log.d(TAG, "onCommandData Command Value : " + model.Command.getCommandsIndex() + " CommandId : " + commandId, 2);
                if (model.Command.getCommandsIndex() == commandId) {
                    if (model.Command == Commands.FETCH_DATA && model.StatusId == 1) {
                        MyBugfender.Log.d(TAG, "FETCH_DATA StatusId 1", 2);
                        return;
                    }
                    if (updateCommandStatus(model.Command, model.Command.getCommandsIndex(), data, model.StatusId, null)) {
                        return;
                    }
                }
                //SET_DEVICE_IN_DFU
                if (model.Command == Commands.SET_DEVICE_IN_DFU) {
                    if (model.StatusId == 1) {
                        mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
                    }
                } else if (model.Command == Commands.DEVICE_FW_UPGRADE_USING_HUB) {
                    MyBugfender.Log.e(TAG, "onCommandData: DEVICE_FW_UPGRADE_USING_HUB => " + Utils.bytesToHex(rawData
                            .toByteArray()), 4);
                    if (model.StatusId == 1) {
                        // The second raw byte is compared with 1, 2 and 3, the same values that
                        // lead the payloads built by performFirmwareUpgrade and
                        // requestDFUDataPacket; the first and third bytes are skipped.
                        BinaryReader reader = new BinaryReader(rawData.toByteArray());
                        reader.read();
                        int commandType = reader.read();
                        reader.read();
                        // Steps 1 and 2 both answer by sending the next page, so each
                        // acknowledgment advances the page counter by one; after the last page,
                        // requestDFUDataPacket sends step 3 instead.
                        if (commandType == 1) {
                            if (model.StatusId == 1) {
                                requestDFUDataPacket();
                            } else {
                                if (smartCallback != null) {
                                    smartCallback.onDirectDFUFailed("DFU Initialization failed.");
                                    resetDirectDFUVariables();
                                }
                            }
                        } else if (commandType == 2) {
                            if (model.StatusId == 1) {
                                requestDFUDataPacket();
                            } else {
                                if (smartCallback != null) {
                                    smartCallback.onDirectDFUFailed("DFU Packet sending failed.");
                                    resetDirectDFUVariables();
                                }
                            }
                        } else if (commandType == 3) {
                            // Step 3 ends the process with onDirectDFUSuccess, and the page
                            // counters are left as they are.
                            if (model.StatusId == 1) {
                                if (smartCallback != null) {
                                    smartCallback.onDirectDFUSuccess();
                                }
                            } else {
                                if (smartCallback != null) {
                                    smartCallback.onDirectDFUFailed("DFU Validation failed.");
                                    resetDirectDFUVariables();
                                }
                            }
                        }
                    } else {
                        // A reply with any status other than 1 aborts the upgrade, clears its
                        // counters and skips the rest of this method.
                        if (smartCallback != null) {
                            smartCallback.onDirectDFUFailed("Firmware update failed.");
                            resetDirectDFUVariables();
                        }
                        return;
                    }
                } else if (model.Command == Commands.STM_DFU) {
                    // Each STM_DFU reply with status 1 or more sends the next step: the header
                    // after the empty start command, then one 20-byte chunk per reply.
                    if (model.StatusId >= 1) {
                        startSTMDFU();
                    } else {
                        MyBugfender.Log.w(TAG, "onCommandData STM DFU Command Fail", 2);
                        resetSTMDFUVariables();
                        if (smartCallback != null) {
                            smartCallback.onSTMDFUCompleted(false, "Error While Upgrading STM");
                        }
                    }
                }


                if (model.Command == Commands.READ_IMAGE_FILE_TABLE) {
                    if (smartCallback != null) {
                        smartCallback.onImageSequenceTableDownloaded((model.StatusId == 1) ? true :
                                false, getImageSequenceTableJsonArray(data));
                    }
                } else if (model.Command == Commands.DELETE_IMAGE) {
                    if (smartCallback != null) {
                        smartCallback.onImageDeleted((model.StatusId == 1) ? true : false);
                    }
                } else if (model.Command == Commands.READ_AVAILABLE_UNREAD_EVENT) {

                    // Entry 1 holds the record count. A count of zero, or a failed reply, sets the
                    // clock and reports failure after two seconds; a non-zero count is only
                    // logged, because the records arrive in onData.
                    if (model.StatusId == 1 && data.size() > 1) {
                        int recordCount = Integer.parseInt(data.get(1).Data);
                        MyBugfender.Log.d(TAG, "RecordCount::" + recordCount, 2);
                        if (recordCount == 0) {
                            MyBugfender.Log.d(TAG, smartDevice.getSerialNumber() + " : No record found.", 2);
                            setDeviceTime();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (smartCallback != null) {
                                        smartCallback.onDataDownloaded(false, null, null);
                                    }
                                }
                            }, 2000);
                        } else {
                            MyBugfender.Log.d(TAG, String.format(smartDevice.getSerialNumber() + " : Fetching %d records...", recordCount), 2);
                        }
                    } else {
                        MyBugfender.Log.d(TAG, smartDevice.getSerialNumber() + " : Fetch command failed.", 2);
                        setDeviceTime();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (smartCallback != null) {
                                    smartCallback.onDataDownloaded(false, null, null);
                                }
                            }
                        }, 2000);
                    }
                } else if (model.Command == Commands.ERASE_EVENT_DATA) {
                    // Runs for both local and caller-started erases. After a local erase the
                    // restart flag is armed, and the reply to the queued clock set, in the
                    // SET_REAL_TIME_CLOCK branch, restarts the device. After eraseAllEvents the
                    // caller gets the result two seconds later and the flag is cleared.
                    mHandler.removeCallbacks(cancelCommand);
                    if (model.StatusId == 1) {
                        MyBugfender.Log.d(TAG, smartDevice.getSerialNumber() + " : Data Erased.", 3);
                    } else {
                        MyBugfender.Log.d(TAG, smartDevice.getSerialNumber() + " : Data  Not Erased.", 3);
                    }
                    if (!isEraseAllEventsClick) {
                        canRestartEnable = true;
                    }
                    setDeviceTime();

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isEraseAllEventsClick) {
                                isEraseAllEventsClick = false;
                                if (smartCallback != null) {
                                    smartCallback.onEraseAllEvents((model.StatusId == 1) ? true : false);
                                }
                            }
                        }
                    }, 2000);

                } else if (model.Command == Commands.SET_REAL_TIME_CLOCK) {
                    if (model.StatusId == 1) {
                        MyBugfender.Log.d(TAG, "Clock Set", 3);
                    } else {
                        MyBugfender.Log.d(TAG, "Clock Not Set", 3);
                    }
                    // One restart per armed erase: the flag is cleared before restarting, so later
                    // clock replies do not restart the device again.
                    if (canRestartEnable) {
                        canRestartEnable = false;
                        restartDevice();
                    }

                }
                // Runs for every reply that did not return early, so EVENT_COUNT,
                // READ_EVENT_X_TO_Y and MODIFY_LAST_READ_EVENT_INDEX entries feed the paging loop.
                showCommandData(data);
            }
        }
    }

    /**
     * Stops any running scan before starting a fresh DFU scan, so two scans do not overlap.
     */
    private void scanDFUDevice() {
        if (mScanner != null) {
            mScanner.stopScanDevice();
            mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
        }
    }

    /**
     * Drives the paging loop. For EVENT_COUNT the "Current Event Index" entry must come before
     * "RangeOf Event Id" in the list, because the latter starts the page using the stored current
     * index. A successful MODIFY_LAST_READ_EVENT_INDEX reply asks for a fresh EVENT_COUNT with the
     * same page size. So count, read page, write last-read index repeats until the indices meet.
     */
    private void showCommandData(ArrayList<CommandDataModel> datalist) {
        for (int count = 0; count < datalist.size(); count++) {
            CommandDataModel data = datalist.get(count);
            if (data.Command == Commands.EVENT_COUNT) {
                if (data.Title.equalsIgnoreCase("Current Event Index")) {
                    // Integer.parseInt throws on non-numeric text, and no catch surrounds this
                    // loop or its caller.
                    currentEventIndex = Integer.parseInt(data.Data);
                }
                if (data.Title.equalsIgnoreCase("RangeOf Event Id")) {
                    int lastEventIndex = Integer.parseInt(data.Data);
                    if (SDKInsigma.isDebug()) {
                        MyBugfender.Log.d(TAG, "onCommandData: currentEventIndex => " + currentEventIndex + " " +
                                "lastEventIndex => " + lastEventIndex, 4);
                    }
                    downloadPartialEvent(currentEventIndex, lastEventIndex);
                }
            } else if (data.Command == Commands.READ_EVENT_X_TO_Y) {
                // A failed page ends the loop: the caller gets a failure with the finished flag
                // set.
                if (data.StatusId != 1) {
                    if (smartCallback != null) {
                        smartCallback.onUpdate("Partial Data Download Fail.");
                        smartCallback.onPartialDataDownloaded(false, null, null, true);
                    }
                }
            } else if (data.Command == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                // Only a successful write-back starts the next round, so a rejected index stops
                // paging without a callback.
                if (data.StatusId == 1) {
                    downloadPartialEvent(numberOfEventInSinglePage);
                }
            }
        }
    }

    /**
     * Restarts the image timeout on each tick, so a download fails only when progress stalls for
     * imageDownloadTimeout. Index 0 counts as 1 for the percentage only: 0 of 200 gives 0.5,
     * truncated to 0 percent, and 25 of 200 gives 12. The raw progress is still passed to the
     * caller.
     */
    @Override
    public void onImageDownloadProgress(SmartDevice device, int progress, int sizeOfImage) {
        if (mHandler != null) {
            mHandler.removeCallbacks(cancelCommand);
            mHandler.postDelayed(cancelCommand, imageDownloadTimeout);
        }
        int progress1 = (progress == 0) ? progress + 1 : progress;
        float value = (float) progress1;
        float sizeOfImage1 = (float) sizeOfImage;
        float progressPercentage = (value / sizeOfImage1) * 100;
        int percentage = (int) progressPercentage;
        if (SDKInsigma.isDebug()) {
            MyBugfender.Log.d(TAG, "Index : " + progress + ", Count : " + sizeOfImage + ", Percentage : " + percentage, 4);
        }
        if (smartCallback != null) {
            smartCallback.onImageDownloadProgress(device, progress, sizeOfImage, percentage);
        }
    }

    /**
     * On success a clock set is also queued. In both cases the result is delivered two seconds
     * later with the hub MAC prefix from createImageRawData. Nothing is reported once onDestroy
     * has cleared the handler, device or context.
     */
    @Override
    public void onImageDownloadCompleted(final SmartDevice device, final boolean status, final ByteArrayOutputStream rawData) {
        try {
            if (mHandler != null && smartDevice != null && context != null) {
                mHandler.removeCallbacks(cancelCommand);
                if (status) {
                    setDeviceTime();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (smartCallback != null) {
                                    smartCallback.onImageDownloadCompleted(device, status,
                                            createImageRawData(rawData));
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }
                        }
                    }, 2000);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (smartCallback != null) {
                                    smartCallback.onImageDownloadCompleted(device, status,
                                            createImageRawData(rawData));
                                }
                            } catch (Exception e) {
                                MyBugfender.Log.e(TAG, e);
                            }
                        }
                    }, 2000);
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Prefixes the image bytes with the hub MAC and a type byte of 2, the same layout
     * createRawData uses for event data with type 1; the MAC is read again here rather than taken
     * from hubMacAddressHex.
     */
    private ByteArrayOutputStream createImageRawData(final ByteArrayOutputStream rawData)
            throws IOException {
        ByteArrayOutputStream imageRawData = new ByteArrayOutputStream();
        imageRawData.write(Utils.hexToBytes(Utils.getWIFIMacAddress(context)));//HUB MacId
        imageRawData.write(2);
        imageRawData.write(rawData.toByteArray());
        return imageRawData;
    }

    @Override
    public synchronized void onUpdate(SmartDevice device, String log) {
        MyBugfender.Log.d(TAG, "onUpdate : " + log, 2);
        // Empty or null text is dropped without reaching the caller.
        if (!TextUtils.isEmpty(log)) {
            try {
                if (smartCallback != null && !TextUtils.isEmpty(log)) {
                    // Text starting with onLogUpdate loses that 11-character prefix and its
                    // surrounding spaces and goes to onLogUpdate, so "onLogUpdate  Connected"
                    // becomes "Connected"; other text goes to onUpdate unchanged.
                    if (log.startsWith("onLogUpdate")) {
                        int index = log.indexOf("onLogUpdate");
                        if (index == 0) {
                            index += 11;
                        }
                        smartCallback.onLogUpdate(log.substring(index).trim());
                    } else {
                        smartCallback.onUpdate(log);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    @Override
    public void onUpdateRssi(SmartDevice device, int percentage, int rssi, double distance, String proximity) {
        if (smartCallback != null) {
            smartCallback.onUpdateRssi(percentage, rssi, distance, proximity);
        }
    }

    /**
     * Returns the hub MAC bytes, a type byte of 1, then the raw event bytes, as a plain array.
     */
    private byte[] createRawData(final ByteArrayOutputStream rawData) throws IOException {
        if (SDKInsigma.isDebug()) {
            MyBugfender.Log.e(TAG, "createRawData: length => " + rawData.toByteArray().length, 4);
        }
        ByteArrayOutputStream imageRawData = new ByteArrayOutputStream();
        imageRawData.write(Utils.hexToBytes(Utils.getWIFIMacAddress(context)));//HUB MacId
        imageRawData.write(1);
        imageRawData.write(rawData.toByteArray());
        return imageRawData.toByteArray();
    }

    /**
     * Every command goes out through here. The send is posted to the main-thread Handler with no
     * delay, so commands are sent in the order they were queued and never from the caller's
     * thread. When the runnable runs, any pending timeout is replaced: a positive timeoutTime arms
     * cancelCommand, while 0 or -1 leaves the command without one. Nothing is queued once
     * onDestroy has cleared the Handler.
     */
    private synchronized void executeCommand(final Commands command, final byte[] data, final
    int timeoutTime) {
        MyBugfender.Log.d(TAG, "executeCommand", 3);
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Set before the send, so a timeout or progress tick for this command already
                    // sees it.
                    mCurrentCommand = command;
                    if (mHandler != null) {
                        mHandler.removeCallbacks(cancelCommand);
                        if (timeoutTime > 0) {
                            mHandler.postDelayed(cancelCommand, timeoutTime);
                        }
                        smartDeviceManager.sendCommand(command, data);
                    }
                }
            }, 0);
        }
    }

    /**
     * Clears the restart flag and the pending timeout before dropping the link, so a late timeout
     * cannot act on it and the next clock reply cannot restart the device.
     */
    private synchronized void disconnect() {
        MyBugfender.Log.d(TAG, "disconnect", 4);
        resetFlag();
        try {
            if (mHandler != null) {
                mHandler.removeCallbacks(cancelCommand);
            }
            if (smartDeviceManager != null) {
                smartDeviceManager.disconnect(false);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Queues SET_REAL_TIME_CLOCK with the time bytes SmartDeviceUtils builds for the connected
     * device, with no timeout; the reply to it is where a pending restart runs.
     */
    private synchronized void setDeviceTime() {
        MyBugfender.Log.d(TAG, "setDeviceTime", 4);
        if (smartDeviceManager != null) {
            executeCommand(Commands.SET_REAL_TIME_CLOCK,
                    SmartDeviceUtils.getCurrentTimeUtc(smartDeviceManager.getDevice()), -1);
        }
    }

    private void saveDataInLocalDb(ArrayList<BLETagModel> eventDataList, ByteArrayOutputStream
            rawData) {
        MyBugfender.Log.d(TAG, "saveDataInLocalDb", 4);
        MyBugfender.Log.d(TAG, eventDataList.size() + " records. Saving in local DB", 2);
        if (smartDevice != null && context != null) {
            SqLiteDeviceData obj = new SqLiteDeviceData();
            obj.setMacAddress(smartDevice.getAddress());
            obj.setData(rawData.toByteArray());
            obj.save(context);
            MyBugfender.Log.d(TAG, "Device data saved", 4);
        }

    }

    private void saveDataInLocalDb(byte[] imageData) {
        MyBugfender.Log.d(TAG, "saveDataInLocalDb", 4);
        if (smartDevice != null && context != null) {
            SqLiteDeviceData obj = new SqLiteDeviceData();
            obj.setMacAddress(smartDevice.getAddress());
            obj.setData(imageData);
            obj.save(context);
            MyBugfender.Log.d(TAG, "Device data saved", 4);
        }
    }

    /**
     * Builds one JSON object per image. "ImageNumber" starts a new object and
     * "Image Sequence Number" appends it, so an entry lacking a sequence number is dropped. A
     * parse error stops the loop and returns the images collected so far.
     */
    private JSONArray getImageSequenceTableJsonArray(ArrayList<CommandDataModel> dataList) {
        JSONArray jsonArray = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            if (dataList != null) {
                for (CommandDataModel data : dataList) {
                    // Titles not listed are ignored, and the stored keys drop the spaces of the
                    // titles.
                    switch (data.Title) {
                        case "ImageNumber":
                            item = new JSONObject();
                            item.put("ImageNumber", Integer.parseInt(data.Data));
                            break;
                        case "Image Status":
                            item.put("ImageStatus", data.Data);
                            break;
                        case "Image File Size":
                            item.put("ImageFileSize", Integer.parseInt(data.Data));
                            break;
                        case "Image Sequence Number":
                            item.put("ImageSequenceNumber", Integer.parseInt(data.Data));
                            jsonArray.put(item);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return jsonArray;
    }

    /**
     * Appends one value, given as text, to os in the format its type and command need, and returns
     * false on any parse or write error. The command check comes first, so
     * WRITE_BATTERY_MODE_TIMEOUT is always written as a 16-bit BinaryReader value whatever type is
     * passed. Bytes written before a failure stay in os, and every caller here returns without
     * sending when false comes back.
     */
    private static boolean writeByte(Class<?> type, ByteArrayOutputStream os, Commands
            command, String item) {
        try {

            if (command == Commands.WRITE_BATTERY_MODE_TIMEOUT) {
                int value = Integer.parseInt(item);
                BinaryReader.writeUInt16(os, value);
            } else if (type == Float.class) {
                // Float and Integer values are written as four little-endian bytes.
                float value = Float.parseFloat(item);
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putFloat(value);
                byte[] b = bb.array();
                os.write(b);

            } else if (type == Integer.class) {
                int value = Integer.parseInt(item);
                ByteBuffer bb = ByteBuffer.allocate(4);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.putInt(value);
                byte[] b = bb.array();
                os.write(b);
            } else if (type == Byte.class) {
                // Only the low eight bits are kept, so "200" becomes 0xC8 and "-59" becomes 0xC5.
                byte value = (byte) Integer.parseInt(item);
                ByteBuffer bb = ByteBuffer.allocate(1);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                bb.put(value);
                byte[] b = bb.array();
                os.write(b);
            } else if (type == Short.class) {
                if (command == Commands.SET_MAJOR_MINOR_VERSION || command ==
                        Commands.MODIFY_LAST_READ_EVENT_INDEX || command == Commands
                        .READ_OLDEST_N_EVENT || command == Commands.SET_REAL_TIME_CLOCK
                        || command == Commands.WRITE_DIAGNOSTIC_EVENT_INTERVAL || command ==
                        Commands.WRITE_BATTERY_MODE_TIMEOUT) {
                    // These commands accept any int and keep its low 16 bits, low byte first:
                    // 40000 becomes 0x40 0x9C.
                    int value = Integer.parseInt(item);
                    byte[] arr = {(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
                    os.write(arr);
                } else {
                    // Other commands need a value in the short range, or Short.parseShort throws
                    // and false is returned; camera settings go high byte first and all others low
                    // byte first.
                    short value = Short.parseShort(item);
                    ByteBuffer bb = ByteBuffer.allocate(2);
                    ByteOrder order = ByteOrder.LITTLE_ENDIAN;
                    if (command == Commands.SET_CAMERA_SETTING || command == Commands
                            .SET_CAMERA2_SETTING) {
                        order = ByteOrder.BIG_ENDIAN;
                    }
                    bb.order(order);
                    bb.putShort(value);
                    byte[] b = bb.array();
                    os.write(b);
                }
            } else if (type == Date.class) {
                // Date text becomes seconds in the phone's default time zone, and a result of 0 is
                // treated as a failed parse.
                long value = DateUtils.getSeconds(item, TimeZone.getDefault());
                if (value == 0) {
                    return false;
                }
                BinaryReader.writeUInt32(os, value);
            } else if (command == Commands.SET_IBEACON_UUID) {
                byte[] arr = Utils.hexToBytes(item.replace("-", ""));
                os.write(arr);
            } else {
                // Any other value is written as its bytes in the platform's default charset.
                os.write(item.getBytes());
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Drops the manager, callback, handler, device and context, so later callbacks and
     * already-posted runnables find them null; executeCommand stops queuing. The scanner is
     * stopped and destroyed, but the field keeps its reference. The object is not meant to be used
     * afterwards.
     */
    public void onDestroy() {
        try {
            if (smartDeviceManager != null) {
                smartDeviceManager.onDestroy();
                smartDeviceManager = null;
            }
            smartCallback = null;
            mHandler = null;
            mCurrentCommand = null;
            smartDevice = null;
            context = null;

            if (mScanner != null) {
                mScanner.stopScanDevice();
                mScanner.onDestroy();
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Runs a command received from outside for this device. The first byte of the array is the
     * command id and the rest is the payload, and the id is looked up in Commands by
     * getCommandsIndex. The result comes back asynchronously, through onData or onCommandData
     * matching against commandId, or through cancelCommand when the 20-second timeout fires.
     */
    public synchronized void performRemoteCommand(RemoteCommand remoteCommand) {
        if (remoteCommand != null && smartDevice != null) {
            // The device address without colons must match the command's MAC, ignoring case;
            // otherwise the command is refused.
            if (Utils.getRemoveColonMacFormat(smartDevice.getAddress()).equalsIgnoreCase(remoteCommand.getMacAddress())) {
                byte[] commandDataBytes = remoteCommand.getCommandBytes();

                // The byte is sign-extended when stored, and masking with 0xFF turns 0x85 from
                // -123 into 133; a 0xFF byte is left as -1.
                commandId = commandDataBytes[0];

                if (commandId != -1) {
                    commandId = (commandId & 0xFF);
                }

                MyBugfender.Log.d(TAG, "Remote CommandId : " + commandId, 2);
                // Removes the id byte so only the payload is sent.
                if (commandDataBytes.length > 0) {
                    commandDataBytes = Arrays.copyOfRange(commandDataBytes, 1,
                            commandDataBytes.length);


                }
                MyBugfender.Log.d(TAG, "RemoteCommand Data Hex : " + Utils.bytesToHex(commandDataBytes), 2);

                Commands commandsObj = null;
                Commands[] value = Commands.values();
                int length = value.length;
                for (int i = 0; i < length; i++) {
                    Commands commandObj = value[i];
                    if (commandObj.getCommandsIndex() == commandId) {
                        commandsObj = commandObj;
                        MyBugfender.Log.d(TAG, "Remote CommandsSequence : " + commandObj.getCommandsSequence(), 2);
                        break;
                    }
                }
                smartDeviceCommandId = remoteCommand.getSmartDeviceCommandId();
                if (commandsObj != null) {
                    if (commandsObj == Commands.MODIFY_LAST_READ_EVENT_INDEX) {
                        smartCallback.onUpdate("Modifying last read event index");

                        // Reads the first two payload bytes high byte first as a signed 16-bit
                        // value, so at least two payload bytes are required.
                        if (commandDataBytes.length < 2) {
                            updateCommandStatus(commandsObj, commandsObj.getCommandsIndex(),
                                    null, 0, "Fail: Last Read Event Index missing.");
                            return;
                        }
                        // Example: payload FF F6 reads as -10, and with a current event index of
                        // 500 the target becomes 490. If the last-read index is already 490 or
                        // more, the command is closed as status 1 with an explanatory message and
                        // nothing is sent; otherwise the payload is rewritten low byte first as EA
                        // 01. A non-negative value is sent unchanged.
                        int indexValue = (short) (((commandDataBytes[0] & 0xFF) << 8) | (commandDataBytes[1] & 0xFF));
                        if (indexValue < 0) {
                            int dynamicIndex = smartDeviceManager.getCurrentEventIndex() + indexValue;
                            int lastReadIndex = smartDeviceManager.getLastReadEventIndex();
                            if (dynamicIndex <= smartDeviceManager.getLastReadEventIndex()) {

                                if (smartCallback != null) {
                                    smartCallback.onLogUpdate("Invalid Event Index");
                                }
                                updateCommandStatus(commandsObj, commandsObj.getCommandsIndex(),
                                        null, 1, "Success : Dynamic Last Read Event Index " +
                                                dynamicIndex + " is less than current Last Read " +
                                                "Event Index " + lastReadIndex);
                                return;
                            }

                            commandDataBytes = new byte[]{(byte) (dynamicIndex & 0xFF),
                                    (byte) ((dynamicIndex >> 8) & 0xFF)};
                        }
                    }

                    MyBugfender.Log.d(TAG, "Preparing data", 2);
                    // DFU and STM DFU are refused as remote commands and closed with status 0; any
                    // other known command is queued with the remote timeout.
                    if (commandsObj == Commands.DFU
                            || commandsObj == Commands.STM_DFU) {
                        if (commandsObj == Commands.DFU) {
                            updateCommandStatus(commandsObj, commandsObj.getCommandsIndex(),
                                    null, 0, "Fail: SDK not supported DFU Remote " +
                                            "Command.");
                        } else if (commandsObj == Commands.STM_DFU) {
                            updateCommandStatus(commandsObj, commandsObj.getCommandsIndex(),
                                    null, 0, "Fail: SDK not supported STM DFU Remote " +
                                            "Command.");
                        }
                    } else {
                        String cmdDesc = commandsObj.toString().replace("_", " ");
                        if (smartCallback != null) {
                            smartCallback.onUpdate("Executing command:" + cmdDesc);
                        }

                        executeCommand(commandsObj, commandDataBytes, remoteCommandTimeout);
                    }
                } else {
                    MyBugfender.Log.d(TAG, "This " + commandId + " RemoteCommand not supported " +
                            "in SDK", 4);
                    // An unknown id clears both remote ids through sendRemoteCommandCallback and
                    // reports failure.
                    sendRemoteCommandCallback(false, null, new Exception("This " + commandId + " RemoteCommand not supported in SDK"));
                }
            } else {
                sendRemoteCommandCallback(false, null, new Exception("Remote Command Not For " +
                        "This Device"));
            }
        } else {
            sendRemoteCommandCallback(false, null, new Exception("Remote Command Object Null"));
        }
    }

    /**
     * Resets both remote ids to 0 before reporting, so later replies are no longer treated as
     * remote results and a timeout disconnects instead of reporting.
     */
    private void sendRemoteCommandCallback(boolean isSuccess, byte[] data, Exception exception) {
        smartDeviceCommandId = commandId = 0;
        if (smartCallback != null) {
            smartCallback.onPerformRemoteCommandExecutionFinished(isSuccess, data, exception);
        }

    }

    /**
     * Closes the pending remote command. It builds a message, packs it with the ids, status and
     * time into a SqLiteDeviceCommand, serializes that with getRemoteCommandResult and reports it
     * through sendRemoteCommandCallback. The message is the Gson JSON of the reply list when the
     * list has entries, otherwise a one-entry list titled Status holding errorMessage. Returns
     * true only when a result was reported; false when no commandId is pending, when the object
     * has been destroyed, or on an exception.
     */
    private synchronized boolean updateCommandStatus(Commands command, int cmdId,
                                                     ArrayList<CommandDataModel> dataList,
                                                     int statusId, String errorMessage) {
        MyBugfender.Log.d(TAG, "updateCommandStatus > Message : " + errorMessage, 2);
        try {
            if (context != null && mHandler != null && smartDevice != null && smartCallback != null) {
                mHandler.removeCallbacks(cancelCommand);
                // A zero commandId means no remote command is pending, so local replies pass
                // through here unreported, and onCommandData carries on with its own branches.
                if (commandId == 0) {
                    MyBugfender.Log.d(TAG, "Invalid CommandId", 2);
                    return false;
                }
                String message = errorMessage;

                if (command != null) {
                    if (dataList != null) {
                        if (dataList.size() > 0) {
                            //Add ResultData into arraylist & convert into string
                            message = new Gson().toJson(dataList);
                            if (commandId == 0) {
                                commandId = cmdId;
                            }
                        } else {
                            if (errorMessage != null) {
                                ArrayList<CommandDataModel> appendList = new ArrayList<>();

                                CommandDataModel cdm = new CommandDataModel();
                                cdm.Command = command;
                                cdm.CommandId = cmdId;
                                cdm.StatusId = statusId;
                                cdm.Data = errorMessage;
                                cdm.Title = "Status";
                                appendList.add(cdm);

                                message = new Gson().toJson(appendList);
                                if (commandId == 0) {
                                    commandId = cmdId;
                                }
                            }
                        }
                    } else {
                        if (errorMessage != null) {
                            ArrayList<CommandDataModel> appendList = new ArrayList<>();

                            CommandDataModel cdm = new CommandDataModel();
                            cdm.Command = command;
                            cdm.CommandId = cmdId;
                            cdm.StatusId = statusId;
                            cdm.Data = errorMessage;
                            cdm.Title = "Status";
                            appendList.add(cdm);

                            message = new Gson().toJson(appendList);
                            if (commandId == 0) {
                                commandId = cmdId;
                            }
                        }
                    }
                }

                SqLiteDeviceCommand cmd = new SqLiteDeviceCommand();
                cmd.setSmartDeviceCommandId(smartDeviceCommandId);
                cmd.setIsSuccess((statusId == 1) ? true : false);
                // With neither a list nor errorMessage, message is null and is stored as the text
                // "null".
                cmd.setResult(message + "");
                cmd.setExecutedAt(Utils.getUnixTime());
                cmd.setMacAddress(Utils.getRemoveColonMacFormat(smartDevice.getAddress()));
                // The type command id is set only when the command carries no id of its own.
                if (smartDeviceCommandId == 0) {
                    cmd.setSmartDeviceTypeCommandId(commandId);
                }
                cmd.setModifiedByUserId(0);

                if (smartDeviceCommandId == 0) {
                    smartCallback.onUpdate("Command Log Success : " + ((statusId == 1) ? "true" :
                            "false") + " ....Updating CommandId - " + commandId);
                } else {
                    smartCallback.onUpdate("Command Log Success : " + ((statusId == 1) ? "true" :
                            "false") + " ....Updating SmartDeviceCommandId - " +
                            smartDeviceCommandId);
                }
                if (smartCallback != null) {
                    sendRemoteCommandCallback((statusId == 1), getRemoteCommandResult(cmd), null);
                    return true;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    /**
     * Serializes the result in this order: hub MAC bytes, type 3, a 16-bit value of 1, the device
     * MAC bytes, the two command ids as 32-bit values, a success byte, the execution time as 32
     * bits, the value string, the result string and the modifying user id. The value string is
     * null when a smart device command id is present. Widths and byte order follow BinaryReader,
     * and on an error the bytes written so far are returned.
     */
    private synchronized byte[] getRemoteCommandResult(SqLiteDeviceCommand deviceCommand) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            result.write(hubMacAddressHex);



        /*
            Write command type
                1: Download Data
                2: For Get List of Images
                3: for Callback
        */
            result.write(3);

        /* Write 2 Byte of Commands sequence Data */
            BinaryReader.writeUInt16(result, 1);

            String key = deviceCommand.getMacAddress();
            // A null or empty MAC is replaced by twelve zero digits, so the MAC field is still
            // written.
            if (key == null || key.length() == 0) {
                key = "000000000000";
            }
            result.write(Utils.hexToBytes(key));


            BinaryReader.writeUInt32(result, deviceCommand.getSmartDeviceCommandId());//SmartDeviceCommandId


            BinaryReader.writeUInt32(result, deviceCommand.getSmartDeviceTypeCommandId());//SmartDeviceTypeCommandId


            result.write((deviceCommand.getIsSuccess() == false) ? 0 : 1);


            BinaryReader.writeUInt32(result, deviceCommand.getExecutedAt());

            BinaryReader.writeString(result, (deviceCommand.getSmartDeviceCommandId() > 0) ?
                    null : deviceCommand.getValue());//Value

            BinaryReader.writeString(result, deviceCommand.getResult());

            BinaryReader.writeUInt32(result, deviceCommand.getModifiedByUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result.toByteArray();
    }

    /**
     * Called by cancelCommand on timeout. With a remote command pending, it is closed as a failure
     * and true keeps the connection open; otherwise false lets cancelCommand disconnect. The
     * tested string always contains "Fail: ", so the recorded message is the command name followed
     * by ": Timed out".
     */
    private synchronized boolean isCancelRemoteCommand(Commands command) {
        if ((smartDeviceCommandId == 0) || (commandId == 0) || command == null) {
            return false;
        }
        updateCommandStatus(command, command.getCommandsIndex(), null, 0, TextUtils.isEmpty
                ("Fail: " + command) ? "cancelCommand" : command.toString() + ": Timed out");
        return true;
    }

    /**
     * Sends the next direct-DFU page, or the validate step once all pages are out. A page is 2,
     * the 16-bit page number, then 16 firmware bytes from (page - 1) * 16, zero-padded at the end.
     * Example: 40 bytes give 3 pages, and page 3 carries bytes 32 to 39 plus 8 zero bytes. Each
     * step arms directDFUTimeout, and the device's acknowledgment in onCommandData calls this
     * again.
     */
    private void requestDFUDataPacket() {
        try {
            if (totalRequests > initDirectDFUPageNo) {
                initDirectDFUPageNo++;
                if (smartCallback != null) {
                    // Reports total pages, pages sent including this one, and pages left; page 2
                    // of 3 gives 3, 2, 1.
                    smartCallback.onDirectDFUProgress(totalRequests, initDirectDFUPageNo, totalRequests - initDirectDFUPageNo);
                }

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(2);
                // Page number : 2 bytes
                BinaryReader.writeUInt16(os, initDirectDFUPageNo);



                    /*  Get next current Index of 16 bytes of files into array */
                int currentByteIndex = (initDirectDFUPageNo - 1) * 16;
                int end = currentByteIndex + 16;
                byte[] body = firmwareDataToSend;
                if (body.length >= end) {
                    byte[] tempBytearr = Arrays.copyOfRange(body, currentByteIndex, end);
                    os.write(tempBytearr);
                } else {
                    int remainingCount = firmwareDataToSend.length - currentByteIndex;
                    int currentIndex = currentByteIndex + remainingCount;
                    byte[] tempBytearr = Arrays.copyOfRange(body, currentByteIndex, currentIndex);
                    os.write(tempBytearr);

                    //Remaining bytes Update with 00
                    byte[] remainingBytes = new byte[16 - remainingCount];
                    os.write(remainingBytes);
                }

                executeCommand(Commands.DEVICE_FW_UPGRADE_USING_HUB, os.toByteArray(),
                        directDFUTimeout);
            } else {
                // After the last page, a single byte 3 asks the device to validate; its reply ends
                // the process in onCommandData.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(3);
                executeCommand(Commands.DEVICE_FW_UPGRADE_USING_HUB, os.toByteArray(),
                        directDFUTimeout);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Clears the page state and releases the firmware buffer after a failure.
     */
    private void resetDirectDFUVariables() {
        totalRequests = 0;
        initDirectDFUPageNo = 0;
        firmwareDataToSend = null;
    }

    /**
     * Starts the direct upgrade once isValidDeviceForDFU returns an empty string: it stores the
     * image, computes the page count and sends the start step. The header is 1, 0, the target id,
     * the version split at the decimal point, the size as 32 bits and the CRC from Utils.getCRC as
     * 16 bits. Then firmwareType, majorNumber and minorNumber follow as single bytes. The start
     * reply in onCommandData triggers the first page.
     */
    public void performFirmwareUpgrade(final byte[] firmwareDataBytes,
                                       final float firmwareVersion,
                                       final int firmwareType, final int majorNumber,
                                       final int minorNumber) {
        try {
            String errorMsg = isValidDeviceForDFU();
            if (errorMsg.length() <= 0) {
                firmwareDataToSend = firmwareDataBytes;
                initDirectDFUPageNo = 0;
                int totalSize = firmwareDataToSend.length;

                // Number of 16 byte packets
                if (totalSize % 16 == 0) {
                    totalRequests = (totalSize / 16);
                } else {
                    totalRequests = (totalSize / 16) + 1;
                }

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                os.write(1);

                os.write(0);

                //Target Device
                os.write(getTargetDeviceId());

                //Update Version Major.Minor
                if (String.valueOf(firmwareVersion).contains(".")) {
                    String wholeNumber = String.valueOf(firmwareVersion);
                    int index = wholeNumber.indexOf('.');
                    String part1 = wholeNumber.substring(0, index);
                    String part2 = wholeNumber.substring(index + 1);
                    os.write(Integer.parseInt(part1));
                    os.write(Integer.parseInt(part2));
                } else {
                    os.write(0);
                    os.write(0);
                }

                //Add HexFile Size : 4 Bytes of Data
                BinaryReader.writeUInt32(os, firmwareDataBytes.length);

                //Add CRC16 HexData : 2 Bytes of Data
                int crc = Utils.getCRC(firmwareDataBytes);
                BinaryReader.writeUInt16(os, crc);

                //Section Id : 1 Byte of Data
                os.write(firmwareType);//FirmwareType

                //Major Version
                os.write(majorNumber);//majorNumber

                //Minor Version
                os.write(minorNumber);//minorNumber

                if (SDKInsigma.isDebug()) {
                    MyBugfender.Log.e(TAG, "performFirmwareUpgrade: request => " + Utils
                            .bytesToHex(os.toByteArray()), 4);
                }

                executeCommand(Commands.DEVICE_FW_UPGRADE_USING_HUB, os.toByteArray(),
                        directDFUTimeout);
            } else {
                if (smartCallback != null) {
                    smartCallback.onDirectDFUFailed(errorMsg);
                    resetDirectDFUVariables();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the device may use direct DFU, otherwise the reason. Beacons
     * and tags are refused when they are SmartTag2G or SmartTagLoRa, or when their firmware is
     * below 1.32. The other listed families each need a minimum firmware, SollatekFFM2BB is always
     * refused, and types not listed pass without a check.
     */
    private String isValidDeviceForDFU() {
        if (SmartDeviceType.isSmartBeacon(smartDevice.getSmartDeviceType()) ||
                SmartDeviceType.isSmartTag(smartDevice.getSmartDeviceType())) {
            if (smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTag2G ||
                    smartDeviceManager.getFirmwareNumberFloat() < 1.32f ||
                    smartDevice.getSmartDeviceType() == SmartDeviceType.SmartTagLoRa) {
                return "This SmartTag not supported for Direct DFU process";
            }
        } else if (SmartDeviceType.isSmartVision(smartDevice.getSmartDeviceType())) {
            if (smartDeviceManager.getFirmwareNumberFloat() < 2.17f) {
                return "This SmartVision not supported for Direct DFU process";
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.ImberaCMD) {
            if (smartDeviceManager.getFirmwareNumberFloat() < 1.28f) {
                return "This Imbera not supported for Direct DFU process";
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFMB) {
            if (smartDeviceManager.getFirmwareNumberFloat() < 2.14f) {
                return "This Sollatek FFM-B not supported for Direct DFU process";
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR1) {
            if (smartDeviceManager.getFirmwareNumberFloat() < 2.00f) {
                return "This Sollatek GBR1 not supported for Direct DFU process";
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR3) {
            if (smartDeviceManager.getFirmwareNumberFloat() < 2.00f) {
                return "This Sollatek GBR3 not supported for Direct DFU process";
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR4) {
            if (smartDeviceManager.getFirmwareNumberFloat() < 2.14f) {
                return "This Sollatek GBR4 not supported for Direct DFU process";
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFM2BB) {
            return "This Sollatek FFM2BB not supported for Direct DFU process";
        }
        return "";
    }

    /**
     * Maps the device type to the target byte written into the start header. Unlisted smart tags
     * fall back to 1 and unlisted SmartVision types to 0x02; any other unlisted type stays -1,
     * which ByteArrayOutputStream.write sends as 0xFF.
     */
    private int getTargetDeviceId() {
        int targetDevice = -1;

        if (SmartDeviceType.isSmartTag(smartDevice.getSmartDeviceType())) {
            switch (smartDevice.getSmartDeviceType()) {
                case SmartTag2G:
                    targetDevice = 1;
                    break;
                case SmartTag3G:
                    targetDevice = 11;
                    break;
                case SmartTag4G:
                    targetDevice = 15;
                    break;
                case SmartTag4GV2:
                    targetDevice = 21;
                    break;
                case SmartTag5G:
                    targetDevice = 55;
                    break;
                case SmartTag5GS:
                    targetDevice = 54;
                    break;
                case SmartTag3G_V3:
                    targetDevice = 0x3F;
                    break;
                case SmartTag4G_V3:
                    targetDevice = 0x40;
                    break;
                case SmartTag4GS_V3:
                    targetDevice = 0x41;
                    break;
                case SmartTag5GS_V3:
                    targetDevice = 0x43;
                    break;
                case SmartTag5G_V3:
                    targetDevice = 0x42;
                    break;
                default:
                    targetDevice = 1;
                    break;
            }
        } else if (SmartDeviceType.isSmartBeacon(smartDevice.getSmartDeviceType())) {
            targetDevice = 0x04;
        } else if (SmartDeviceType.isSmartVision(smartDevice.getSmartDeviceType())) {
            if (smartDevice.getSmartDeviceType() == SmartDeviceType.SmartVisionV7R1) {
                targetDevice = 0x0D;
            } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.PencilSmartVision) {
                targetDevice = 0x44;
            } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.IceCamVision) {
                targetDevice = 0x55;
            } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.PencilSmartVisionAonM95) {
                targetDevice = 0x48;
            } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SmartVisionV6R2) {
                targetDevice = 0x07;
            } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SmartVisionV7R2) {
                targetDevice = 0x54;
            } else {
                targetDevice = 0x02;
            }
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.ImberaCMD) {
            targetDevice = 0x81;
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFMB) {
            targetDevice = 0x83;
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekFFX) {
            targetDevice = 0x88;
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekJEA) {
            targetDevice = 0x8A;
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR1) {
            targetDevice = 0x84;
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR3) {
            targetDevice = 0x85;
        } else if (smartDevice.getSmartDeviceType() == SmartDeviceType.SollatekGBR4) {
            targetDevice = 0x82;
        }
        return targetDevice;
    }

    /**
     * Direct-DFU state: the page count, the pages sent so far and the image being sent. STM-DFU
     * state: a step flag (0 before the header, 1 after it), the byte offset and the image.
     */
    private int totalRequests = 0;
    private int initDirectDFUPageNo = 0;
    private byte[] firmwareDataToSend = null;
    private int stmDfuPacketSequence = 0;
    private int stmOffsetPosition = 0;
    private byte[] stmFirmwareDataToSend = null;

    private void resetSTMDFUVariables() {
        stmDfuPacketSequence = 0;
        stmOffsetPosition = 0;
        stmFirmwareDataToSend = null;
    }

    /**
     * Advances the STM upgrade by one step per call. The first call sends a 20-byte header: size
     * as 4 bytes, packet count and CRC as 2 bytes each, all big-endian, then 12 zero bytes. Later
     * calls send the next 20 data bytes, zero-padded, and report progress. At the end the state is
     * cleared, FIRMWARE_DETAIL is queued after two seconds and success is reported after five.
     * Example: 45 bytes give 3 packets, bytes 0-19, 20-39 and 40-44 plus 15 zeros, with progress
     * 20, 40, 45.
     */
    private void startSTMDFU() {
        try {
            if (stmFirmwareDataToSend != null) {
                int totalSize = stmFirmwareDataToSend.length;

            /*
            * Header Section of Data to send Hub through DFU process
            * 1. Total size of Data
            * 2. No of Packets
            * 3. CRC16 of Data
            * 12 Reserved Bytes
            * */
                if (stmDfuPacketSequence == 0) {
                    stmDfuPacketSequence = 1;
                    stmOffsetPosition = 0;
                    ByteArrayOutputStream allocateByteArray = new ByteArrayOutputStream();

                    //Total Size
                    ByteBuffer b = ByteBuffer.allocate(4);
                    b.order(ByteOrder.BIG_ENDIAN);
                    b.putInt(totalSize);
                    allocateByteArray.write(b.array());

                    //No of Packets
                    short noOfPackets = 0;
                    // Rounds up: 45 / 20 = 2.25 has a fraction, so 3 packets are counted, while 40
                    // gives exactly 2.
                    if ((totalSize / 20F) % 1 != 0) {
                        float temp = (totalSize / 20F);
                        noOfPackets = (short) ((int) temp + 1);
                    } else {
                        noOfPackets = (short) (totalSize / 20);
                    }
                    //noOfPackets 2 bytes of Data
                    ByteBuffer b2 = ByteBuffer.allocate(2);
                    b2.order(ByteOrder.BIG_ENDIAN);
                    b2.putShort(noOfPackets);
                    allocateByteArray.write(b2.array());

                    short crcBytes = (short) Utils.getCRC(stmFirmwareDataToSend);
                    ByteBuffer b3 = ByteBuffer.allocate(2);
                    b3.order(ByteOrder.BIG_ENDIAN);
                    b3.putShort(crcBytes);
                    allocateByteArray.write(b3.array());

                    //Remaining 12 bytes of Data
                    allocateByteArray.write(new byte[12]);
                    // Timeout 0 arms no watchdog, so the next step is driven only by the device's
                    // STM_DFU reply.
                    executeCommand(Commands.STM_DFU, allocateByteArray.toByteArray(), 0);
                } else {
                    int longLength = 20;
                    int remainingDataSize = totalSize - stmOffsetPosition;

                    //Check for update data
                    int actualDataLength = Math.min(remainingDataSize, longLength);
                    if (actualDataLength > 0) {
                        //Get Page Data
                        byte[] tempArr = Arrays.copyOfRange(stmFirmwareDataToSend, stmOffsetPosition,
                                stmOffsetPosition + actualDataLength);
                        ByteArrayOutputStream allocateByteArray = new ByteArrayOutputStream();
                        if (tempArr.length < longLength) {
                            int diff = longLength - actualDataLength;
                            byte[] remainingBytes = new byte[diff];
                            allocateByteArray.write(tempArr);
                            allocateByteArray.write(remainingBytes);
                        } else {
                            allocateByteArray.write(tempArr);
                        }
                        stmOffsetPosition = (stmOffsetPosition + actualDataLength);
                        if (smartCallback != null) {
                            smartCallback.onSTMDFUProgress(stmOffsetPosition, totalSize);
                        }

                        if (SDKInsigma.isDebug()) {
                            MyBugfender.Log.i(TAG, "startSTMDFU: data => " + Utils.bytesToHex(allocateByteArray.toByteArray()), 4);
                        }

                        executeCommand(Commands.STM_DFU, allocateByteArray.toByteArray(), 0);
                    } else {
                        resetSTMDFUVariables();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                executeCommand(Commands.FIRMWARE_DETAIL, null, 0);
                            }
                        }, 2000);

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (smartCallback != null) {
                                    smartCallback.onSTMDFUCompleted(true, "STM DFU successfully uploaded.");
                                }
                            }
                        }, 5000);
                    }
                }
            } else {
                resetSTMDFUVariables();
                if (smartCallback != null) {
                    smartCallback.onSTMDFUCompleted(false, "STM DFU File Byte Null");
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            resetSTMDFUVariables();
            if (smartCallback != null) {
                smartCallback.onSTMDFUCompleted(false, "Error While Upgrading STM:\n " + e.getMessage());
            }
        }
    }

    /**
     * Only SmartVision types and SollatekJEA are allowed. The state is cleared and an STM_DFU
     * command with no payload is sent; its success reply makes onCommandData call startSTMDFU,
     * which sends the header first.
     */
    public void performStmDfuProcess(final byte[] firmwareBytes) {
        if (isSTMDFUSupported(smartDevice.getSmartDeviceType())) {
            resetSTMDFUVariables();
            if (firmwareBytes != null) {
                stmFirmwareDataToSend = firmwareBytes;
                executeCommand(Commands.STM_DFU, null, 0);
            } else {
                if (smartCallback != null) {
                    smartCallback.onSTMDFUCompleted(false, "STM DFU File Byte Null");
                }
            }
        } else {
            if (smartCallback != null) {
                smartCallback.onSTMDFUCompleted(false, "STM DFU is not supported for selected device.");
            }
        }
    }

    /**
     * Sends SET_DEVICE_IN_DFU and, five seconds later, starts a DFU scan whether or not the device
     * replied; a status-1 reply also starts a scan at once. onDeviceFound then reports the device
     * seen in DFU mode.
     */
    public void putDeviceInDFU() {
        executeCommand(Commands.SET_DEVICE_IN_DFU, null, 0);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mScanner.startScanDevice(-1, true, ScanType.DfuDevices);
            }
        }, 5000);
    }


    /**
     * Stops the scan and reports the scanned device as put in DFU. The check uses this object's
     * own device field, so nothing is reported after onDestroy.
     */
    @Override
    public void onDeviceFound(BluetoothLeScanner scanner, BluetoothLeDeviceStore bluetoothLeDeviceStore, SmartDevice smartDevice1, Context context, boolean foundRecognizedDevice, SmartDeviceModel smartDeviceModel) {
        if (smartDevice != null && bluetoothLeDeviceStore != null) {
            if (mScanner != null) {
                mScanner.stopScanDevice();
            }
            if (smartCallback != null) {
                smartCallback.onDevicePutInDFU(true, smartDevice1);
            }
        }
    }

    /**
     * When the DFU scan fails, reconnects to the original device with retries enabled, up to three
     * attempts, using its stored password.
     */
    @Override
    public void onScanFailed(BluetoothLeScanner scanner, BluetoothLeDeviceStore bluetoothLeDeviceStore, Context context, boolean isSingleScan, int errorCode) {
        if (smartDeviceManager != null && smartDevice != null) {
            smartDeviceManager.setConnectionRetryEnable(true);
            smartDeviceManager.setMaxAttempts(3);
            connectDevice(smartDevice.getPassword());
        }
    }

    @Override
    public void onScanFinished(BluetoothLeScanner bluetoothLeScanner, BluetoothLeDeviceStore bluetoothLeDeviceStore, Context context, boolean foundRecognizedDevice) {

    }

    private void resetFlag() {
        canRestartEnable = false;
    }

    /**
     * Sent only for the tag types listed in isRestartCommandSupported, with no timeout; other
     * types keep running after the erase and clock set.
     */
    private synchronized void restartDevice() {
        MyBugfender.Log.d(TAG, "restartDevice", 2);
        if (isRestartCommandSupported()) {
            if (smartDeviceManager != null) {
                executeCommand(Commands.RESTART_DEVICE, null, -1);
            }
        }
    }

    private boolean isRestartCommandSupported() {
        return (getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag3G ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag4G ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTagLoRa ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag4GV2 ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag5GS ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag5G ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag3G_V3 ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag4G_V3 ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag4GS_V3 ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag5GS_V3 ||
                getSmartDevice().getSmartDeviceType() == SmartDeviceType.SmartTag5G_V3);
    }

    /**
     * Returns 0 once the manager has been released.
     */
    public Float getFirmwareVersion() {
        if (smartDeviceManager != null) {
            return smartDeviceManager.getFirmwareNumberFloat();
        }
        return 0F;
    }

    public synchronized boolean isFirmwareUpgradeAvailable() {
        if (smartDeviceManager != null) {
            return smartDeviceManager.isFirmwareUpgradeAvailable();
        } else {
            return false;
        }
    }

    public synchronized boolean isSTMFirmwareUpgradeAvailable() {
        if (smartDeviceManager != null) {
            return smartDeviceManager.isSTMFirmwareUpgradeAvailable();
        } else {
            return false;
        }
    }

    /**
     * Decides which devices performStmDfuProcess accepts: SmartVision types and SollatekJEA.
     */
    public synchronized boolean isSTMDFUSupported(SmartDeviceType deviceType) {
        return (SmartDeviceType.isSmartVision(deviceType) || deviceType == SmartDeviceType.SollatekJEA);
    }
}
