/*
 * Runs one BLE session with a smart device, from connection to teardown, and turns its
 * notifications into callback events. connect(SmartDevice) starts a GATT attempt. The GATT
 * callback then discovers services and enables notifications, and the descriptor write sends the
 * password. The password response leads through optional group passwords and, on BLE 5, a
 * packet-size command to onConnect. sendCommand records each command as the running one, and
 * onData parses every notification against it, first as an acknowledgement and then as data
 * packets. Timeouts, retries and delayed writes run on a main-looper Handler, and clearing the
 * context stops them.
 */
package com.zendeto.androidlelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Commands;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;
import com.zendeto.androidlelibrary.reader.BinaryReader;
import com.zendeto.androidlelibrary.reader.CommandResponds;
import com.zendeto.androidlelibrary.reader.DataParserV2;
import com.zendeto.androidlelibrary.reader.IDataParser;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceFirmwareDetailsModel;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import uk.co.alt236.bluetoothlelib.device.beacon.ibeacon.IBeaconUtils;

/***
 * Manages the BLE connection to a smart device: connecting, reconnecting, enabling notifications,
 * sending commands and parsing their responses.
 */
public final class SmartDeviceManager {
    private static final String TAG = "SmartDeviceManager";
    /**
     * Prefix of log-type texts sent through onUpdate, for example after a failed group password or
     * an invalid password.
     */
    public static final String ON_LOG_UPDATE = "onLogUpdate";
    /**
     * Sent through onUpdate whenever a password response reports failure; in the multi-password
     * path the manager then disconnects.
     */
    public static final String PASSWORD_WRONG = "Password Wrong";
    private final long bleDiscoverServicesTimeOutValue = 13000;
    /**
     * The GATT client of the current attempt. connect(String) closes and clears it, and the posted
     * connect runnable stores the new one; close() closes it but keeps the reference.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Fetched again by initialize() on each connection attempt; descriptor and characteristic
     * writes are refused while it is null.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Delay in milliseconds between connect(String) being called and connectGatt being issued;
     * each retry from Reconnect goes through the same delay.
     */
    private long NextRetryDelay = 100;
    /**
     * Holds one of the three STATE_ constants. It is set to connecting when the connectGatt
     * attempt runs, to connected only in onServicesDiscovered, and back to disconnected by the
     * teardown paths. Reconnect does nothing while it reads connected.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Creates the GATT connection in connectRemoveBound; onDestroy clears it, which makes a
     * still-pending connect runnable skip connectGatt.
     */
    private BleConnectionCompat bleConnectionCompat = null;
    /**
     * Receiver of all events; the calls check it for null because onRemoveCallback and onDestroy
     * clear it while runnables may still be pending.
     */
    private SmartDeviceCallback mSmartDeviceCallback = null;
    private Context context;
    /**
     * True from onServicesDiscovered until a disconnect; sendCommand refuses to write while it is
     * false, so no command can go out before services are found.
     */
    private boolean mConnected = false;
    /**
     * True once the password exchange (and, on BLE 5, the packet-size command) has succeeded; it
     * decides whether a lost connection is reported as Connection Failed.
     */
    private boolean mReady = false;
    /**
     * When set, the multi-password step asks for group indices 0, 2 and 4 in turn instead of every
     * index.
     */
    private boolean isGroupFourPasswordEnabled = false;
    /**
     * The command characteristic looked up in onDescriptorWrite; sendCommand returns false until
     * it is set.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * Bound to the main looper, so posted runnables, timeouts and delayed writes run on the main
     * thread; canStopExecution treats a null handler as a stop signal.
     */
    private Handler mHandler;
    /**
     * The values match BluetoothProfile's STATE_DISCONNECTED, STATE_CONNECTING and
     * STATE_CONNECTED, which is why onConnectionStateChange compares newState with them directly.
     */
    public static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Set only when the posted connect runnable runs; Reconnect retries with it and closes instead
     * when it is still null.
     */
    private String mBluetoothDeviceAddress;
    private SmartDevice mDevice;
    /**
     * Whether the link carries packets larger than 20 bytes; it decides the packet-size step of
     * the login and the packet sizes onData expects.
     */
    private boolean isBLE5 = false;
    /**
     * Set from the acknowledgement of SET_DATA_PACKET_SIZE; together with isBLE5 it switches
     * onData to packets of 15 records and FFA/FDE reads to 240-byte packets.
     */
    private boolean isDataPacketSize = false;

    /*this runnable used to get device rssi*/
    private final Runnable refreshRemoteRssi = new Runnable() {
        // Each run requests one RSSI reading, answered in onReadRemoteRssi, and schedules itself
        // again one second later. Polling goes on until the state reads disconnected or
        // disconnectCallback removes the runnable.
        @Override
        public void run() {
            if (canStopExecution("refreshRemoteRssi")) return;
            try {
                if (!isDisconnected()) {
                    if (mHandler != null) {
                        if (mBluetoothGatt != null) mBluetoothGatt.readRemoteRssi();
                        mHandler.postDelayed(refreshRemoteRssi, 1000);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    };

    /**
     * Firmware text built by Utils.getDeviceFirmware from the password or FIRMWARE_DETAIL
     * response; it stays "0.0" until one arrives, which getFirmwareNumberFloat parses as 0.
     */
    private String mFirmwareNumber = "0.0";
    /**
     * STM firmware text, updated only for devices whose name isSmartVision accepts; otherwise it
     * keeps its previous value.
     */
    private String mSTMFirmwareNumber = "0.0";
    /**
     * The event indices and command sequence are copied from the password response and exposed
     * through the getters; no other response updates them.
     */
    private int currentEventIndex = 0;
    private int lastReadEventIndex = 0;
    private long currentCommandSequence = 0;
    /**
     * Counts READ_ENERGY_METER_ALL_PARAMETER responses; the fifth delivers the collected data and
     * resets it to zero.
     */
    private int responseCount = 0;

    /*Image file table responses received so far*/
    private int imageFileCount = 0;

    /*Number of image files announced in the first image file table response*/
    private int totalImageFileCount = 0;
    /**
     * Whether Reconnect may retry; when false, the first lost attempt closes with Connection
     * Failed.
     */
    private boolean isConnectionRetryEnable = false;
    /**
     * Passed to connectGatt on every attempt.
     */
    private boolean autoConnect = false;
    /**
     * Cached by getHardwareRevisionInfo and cleared by connect(SmartDevice) and onDestroy, so each
     * new device gets its own lookup.
     */
    private SqLiteSmartDeviceTypeModel mHardwareRevisionInfo;
    /**
     * Retries used in the current session. connect(SmartDevice) resets it to 0.
     * onServicesDiscovered, disconnectCallback, disconnect(true) and the connected case of
     * disconnectTimeout set it to MAX_ATTEMPTS, so a later loss is not retried.
     */
    private int ReconnectAttempts = 0;
    /**
     * Upper bound for ReconnectAttempts; with 5, a failing device is tried once plus five retries
     * before Connection Failed.
     */
    private int MAX_ATTEMPTS = 5;

    /*this runnable disconnects the device when a write failed and nothing changed within 3 seconds*/
    private final Runnable writeFailDisconnect = new Runnable() {
        // Posted three seconds after a failed GATT write by writeFailDisconnect(boolean). Any
        // later write result removes it first, so it only fires when no write has happened since
        // the failure.
        @Override
        public void run() {
            if (canStopExecution("writeFailDisconnect Runnable")) return;
            if (mHandler != null) {
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " write Fail Disconnect.", 2);
                if (!isDisconnected()) {
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
                    // disconnect(false) leaves the retry count alone, so the state change that
                    // follows may still retry when attempts remain.
                    disconnect(false);
                }
            }
        }
    };

    /*Delay in milliseconds before notifications are enabled*/
    private int notificationEnableDelay = 100;

    /*Store Current Send Command Data*/
    private CommandData lastCommandData = null;

    /*Data parser class object*/
    private IDataParser mDataParser = new DataParserV2();

    /*store valid password command data response by module*/
    private ValidPasswordCommandData validPasswordCommandData = new ValidPasswordCommandData();
    /*index of the group password that is sent next*/
    private int GroupPasswordIndex = 0;

    /**
     * Receives the platform's GATT events, typically on a binder thread. It starts work on the
     * main looper through mHandler and feeds notification and read data into onData.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            MyBugfender.Log.d(TAG, getDeviceSerialText() + " onConnectionStateChange => Status : " + status + " newState : " + newState, 2);
            // The state change is logged before the stop check, so a late event after onDestroy
            // still shows up in the log.
            if (canStopExecution("mGattCallback")) return;

            // 133 is the generic GATT error
            if (status == 133) {
                // Consecutive generic errors are counted in shared preferences; the next
                // successful connection resets the count to zero.
                int gattErrorCount = SPreferences.getGattErrorCount(context);
                SPreferences.setGattErrorCount(context, gattErrorCount + 1);
            }

            try {
                // Status 0 is GATT_SUCCESS; newState is then compared with this class's constants,
                // whose values equal BluetoothProfile's.
                if (status == 0) {
                    if (newState == STATE_CONNECTED) {
                        SPreferences.setGattErrorCount(context, 0);
                        if (getDevice() != null) {
                            bind(getDevice().getDevice());
                        }
                        // The connection timeout is cancelled through the handler, so the removal
                        // is ordered with the runnable it cancels.
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mHandler != null) {
                                        mHandler.removeCallbacks(disconnectTimeout);
                                    }
                                }
                            });
                        }
                        updateConnectionState(gatt, getDeviceSerialText() + " Attempting to start service discovery", false);
                        // Discovery starts 600 ms after the connection. The 13 s discovery timeout
                        // is armed first, so a discoverServices call that never reports back still
                        // ends in Reconnect.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (canStopExecution("STATE_CONNECTED")) return;
                                if (mBluetoothGatt != null) {
                                    if (mHandler != null) {
                                        mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                                        mHandler.postDelayed(bleDiscoverServicesTimeout, 13000);
                                    }
                                    boolean discoverServices = mBluetoothGatt.discoverServices();
                                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " DiscoverServices Status : " + discoverServices, 2);
                                }
                            }
                        }, 600);
                    } else if (newState == STATE_DISCONNECTED) {
                        // A clean disconnect is routed through Reconnect, which retries or closes
                        // depending on isConnectionRetryEnable and ReconnectAttempts.
                        mConnectionState = STATE_DISCONNECTED;
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mHandler != null) {
                                        mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                                        mHandler.removeCallbacks(disconnectTimeout);
                                    }
                                }
                            });
                        }
                        Reconnect(gatt, false);
                    }
                } else if (status == 19) {
                    // The remote device terminated the connection
                    mConnectionState = STATE_DISCONNECTED;
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mHandler != null) {
                                    mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                                    mHandler.removeCallbacks(disconnectTimeout);
                                }
                            }
                        });
                    }
                    if (mSmartDeviceCallback != null)
                        mSmartDeviceCallback.onUpdate(getDevice(), "Forced To Disconnect");
                    // disconnectCallback sets ReconnectAttempts to MAX_ATTEMPTS, so a remote
                    // termination is never retried.
                    disconnectCallback();
                } else if (newState == STATE_DISCONNECTED) {
                    // Any other failure status with a disconnected state also goes through
                    // Reconnect; a failure status with any other new state is ignored.
                    mConnectionState = STATE_DISCONNECTED;
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mHandler != null) {
                                    mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                                    mHandler.removeCallbacks(disconnectTimeout);
                                }
                            }
                        });
                    }
                    Reconnect(gatt, false);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
                // An exception while handling the change closes the GATT client and reports
                // onDisconnect through close(…, true).
                close("onConnectionStateChange", true);
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            if (canStopExecution("onServicesDiscovered")) return;
            try {
                // Cancels the discovery timeout armed after the connection.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandler != null) {
                                mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                            }
                        }
                    });
                }
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " onServicesDiscovered received: " + status, 2);
                // Setting the counter to the maximum means a later loss of this connection is
                // reported rather than retried.
                ReconnectAttempts = MAX_ATTEMPTS;
                mConnectionState = STATE_CONNECTED;
                mConnected = true;
                // mReady stays false until the password exchange finishes, so a loss during login
                // still counts as a failed connection.
                mReady = false;
                updateConnectionState(gatt, "Connected", false);
                MyBugfender.Log.d(TAG, getDeviceSerialText() + " Connected to GATT server.", 2);
                if (status == 0) {
                    updateConnectionState(gatt, "Services discovered", false);
                    if (mHandler != null) {
                        // Waits notificationEnableDelay before enabling notifications, and
                        // enableNotification waits the same delay again on a Timer. With the
                        // default 100 ms, the descriptor is written about 200 ms after discovery.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A false result means the command service, the notify
                                // characteristic or its descriptor is missing; the true flag of
                                // updateConnectionState then disconnects.
                                if (!enableNotification()) {
                                    updateConnectionState(gatt, "Notification could not be enabled", true);
                                }
                            }
                        }, notificationEnableDelay);
                    }
                } else {
                    // A failed discovery has already marked the manager connected above and then
                    // disconnects through updateConnectionState.
                    updateConnectionState(gatt, "Service discovery failed", true);
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (canStopExecution("onCharacteristicRead")) return;
            // A successful read is parsed like a notification; a failed read ends the connection
            // with Connection Failed.
            if (status == 0) {
                onData(gatt, characteristic.getUuid().toString(), characteristic.getValue());
            } else {
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
                disconnect(false);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // No stop check here; onData performs its own.
            onData(gatt, characteristic.getUuid().toString(), characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            MyBugfender.Log.w(TAG, getDeviceSerialText() + " onDescriptorWrite: " + descriptor.getUuid() + " Status: " + status, 2);
            if (canStopExecution("onDescriptorWrite")) return;
            // Any successful descriptor write counts as notifications enabled. The command
            // characteristic is then looked up, and the password is sent, which starts the login
            // exchange handled in onData.
            if (status == 0) {
                updateConnectionState(gatt, "Notification enabled", false);
                BluetoothGattService service = getGattService(SmartDeviceUtils.CommandService);
                if (service == null) {
                    updateConnectionState(gatt, "Command service not found", true);
                    return;
                }
                mWriteCharacteristic = service.getCharacteristic(SmartDeviceUtils.CommandCharacteristic);
                if (mWriteCharacteristic == null) {
                    updateConnectionState(gatt, "Command service not found", true);
                    return;
                }
                updateConnectionState(gatt, "Validating password", false);
                // The password text becomes bytes in the platform default charset; sendCommand
                // pads it to 16 bytes.
                sendCommand(Commands.SET_VALIDATE_PASSWORD, getDevice().getPassword().getBytes());
                return;
            }
            updateConnectionState(gatt, "Descriptor write failure", true);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Readings are stored on the device and turned into a distance estimate from the
            // calibrated TX power kept in preferences; failed reads and readings without a
            // callback are dropped.
            if (context != null && mSmartDeviceCallback != null && getDevice() != null && status == 0) {
                getDevice().updateRssiReading(System.currentTimeMillis(), rssi);
                double accuracy = IBeaconUtils.calculateAccuracy(SPreferences.getCalibratedTXPower(context), rssi);
                mSmartDeviceCallback.onUpdateRssi(getDevice(), rssi, status, accuracy, IBeaconUtils.getDistanceDescriptor(accuracy).toString());
            }
        }
    };

    /*Runs when a connection attempt does not finish within the connection timeout*/
    private final Runnable disconnectTimeout = new Runnable() {
        // Posted by the connect runnable with the preference timeout, and cancelled by
        // onConnectionStateChange once the link is up. If it fires before the state reads
        // connected, the attempt counts as lost and goes through Reconnect.
        @Override
        public void run() {
            MyBugfender.Log.w(TAG, getDeviceSerialText() + " BLE Disconnect Timeout.", 2);
            if (canStopExecution("disconnectTimeout")) return;
            if (mConnectionState != STATE_CONNECTED) {
                Reconnect(mBluetoothGatt, true);
            } else {
                // Already connected: no retry now, and later losses are not retried either.
                ReconnectAttempts = MAX_ATTEMPTS;
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " BLE Disconnect Timeout but State Connected.", 3);
            }
        }
    };

    /*Runs when service discovery does not finish in time*/
    private final Runnable bleDiscoverServicesTimeout = new Runnable() {
        // Fires 13 s after discoverServices unless onServicesDiscovered or a disconnect removed
        // it; the link is then treated as lost and handed to Reconnect.
        @Override
        public void run() {
            MyBugfender.Log.w(TAG, getDeviceSerialText() + " BLE DiscoverServices Timeout.", 2);
            if (canStopExecution("bleDiscoverServicesTimeout")) return;
            mConnectionState = STATE_DISCONNECTED;
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(disconnectTimeout);
                        }
                    }
                });
            }
            Reconnect(mBluetoothGatt, false);
        }
    };

    /**
     * The older form: no connection retries.
     */
    public SmartDeviceManager(Context context, SmartDeviceCallback smartDeviceCallback) {
        // Retries disabled and autoConnect false.
        this(context, smartDeviceCallback, false);
    }

    /**
     * @param context
     * @param smartDeviceCallback
     * @param isConnectionRetryEnable
     */
    public SmartDeviceManager(Context context, SmartDeviceCallback smartDeviceCallback, boolean isConnectionRetryEnable) {
        // The handler is created on the context's main looper, so the context must be non-null
        // here.
        this.autoConnect = false;
        this.mSmartDeviceCallback = smartDeviceCallback;
        this.context = context;
        mHandler = new Handler(this.context.getMainLooper());
        bleConnectionCompat = new BleConnectionCompat();
        this.isConnectionRetryEnable = isConnectionRetryEnable;
    }

    /**
     * Same as the three-argument form, with autoConnect passed to every connectGatt call.
     */
    public SmartDeviceManager(Context context, SmartDeviceCallback smartDeviceCallback, boolean isConnectionRetryEnable, boolean autoConnect) {
        this.autoConnect = autoConnect;
        this.mSmartDeviceCallback = smartDeviceCallback;
        this.context = context;
        mHandler = new Handler(this.context.getMainLooper());
        bleConnectionCompat = new BleConnectionCompat();
        this.isConnectionRetryEnable = isConnectionRetryEnable;
    }

    /**
     * Enables sending the group passwords after the password validation
     *
     * @param groupFourPasswordEnabled
     */
    public void setGroupFourPasswordEnabled(boolean groupFourPasswordEnabled) {
        // Read when the password and group-password responses arrive, so it must be set before
        // connecting to affect that login.
        isGroupFourPasswordEnabled = groupFourPasswordEnabled;
    }

    /**
     * Concatenates four fields as bytes in the platform default charset: the product code passed
     * through Utils.padRight(…, 8), then the date and sequence as plain decimal digits with no
     * fixed width, then the sensor value passed through Utils.padLeft(…, 8). For example, a date
     * value of 1234 adds four bytes and a sequence of 7 adds one.
     */
    public static byte[] toSerialNumber(String productCode, int date, int sequence, String sensorValue) throws IOException {
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        byteOutputStream.write(Utils.padRight(productCode, 8).getBytes());
        byteOutputStream.write(Integer.toString(date).getBytes());
        byteOutputStream.write(Integer.toString(sequence).getBytes());
        byteOutputStream.write(Utils.padLeft(sensorValue, 8).getBytes());

        return byteOutputStream.toByteArray();
    }

    /**
     * Most runnables and callbacks start with this check. Because onDestroy nulls the context,
     * anything still queued or arriving afterwards returns here without touching Bluetooth or the
     * callback.
     */
    private boolean canStopExecution(String tag) {
        if (context == null || mHandler == null) {
            MyBugfender.Log.d(TAG, getDeviceSerialText() + " " + tag + " Stop Execution Because May Be Context OR Handler NULL", 2);
            return true;
        }
        return false;
    }

    /**
     * Used only as a log prefix; it returns an empty string when no device is set or reading the
     * serial fails.
     */
    private String getDeviceSerialText() {
        try {
            if (getDevice() != null)
                return getDevice().getSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stops delivering events to the callback passed to the constructor
     */
    public void onRemoveCallback() {
        // Only the callback is dropped; the connection and its timers keep running.
        mSmartDeviceCallback = null;
    }

    /**
     * Disconnects, closes the connection and releases the references held by this manager
     */
    public void onDestroy() {
        // The callback is cleared first, so the teardown below reports nothing. Clearing the
        // context afterwards makes canStopExecution stop every runnable still queued on the
        // handler.
        MyBugfender.Log.d(TAG, getDeviceSerialText() + " onDestroy", 4);
        mSmartDeviceCallback = null;
        // disconnect(false) either starts a GATT disconnect or, when already disconnected, closes
        // without notifying; close then releases the client in both cases.
        disconnect(false);
        close("onDestroy", false);
        context = null;
        mBluetoothAdapter = null;
        mWriteCharacteristic = null;
        mHardwareRevisionInfo = null;

        mBluetoothGatt = null;
        bleConnectionCompat = null;
    }

    public SmartDevice getDevice() {
        return mDevice;
    }

    /**
     * check bluetooth disconnect
     *
     * @return check STATE_DISCONNECTED is same if yes then true(disconnect)
     */
    public boolean isDisconnected() {
        // Connecting counts as not disconnected, so connect(SmartDevice) disconnects a pending
        // attempt before starting a new one.
        return mConnectionState == STATE_DISCONNECTED;
    }

    /**
     * @return current connection state
     */
    public int getConnectionState() {
        return mConnectionState;
    }


    /**
     * Decides on the handler thread whether a lost or failed attempt is retried; nothing happens
     * while the state reads connected. With retries enabled and ReconnectAttempts below
     * MAX_ATTEMPTS, it counts the attempt, reports Connection Retry N Time and calls
     * connect(String) again. Otherwise it reports Connection Failed (only if login had not
     * finished) and closes with notify, ending in onDisconnect. With MAX_ATTEMPTS 5, retries 1 to
     * 5 run and the sixth loss closes. The disconnectEnable flag is only logged.
     */
    private synchronized void Reconnect(final BluetoothGatt gatt, final boolean disconnectEnable) {
        MyBugfender.Log.d(TAG, getDeviceSerialText() + " Reconnect " + " disconnectEnable : " + disconnectEnable, 2);
        if (canStopExecution("Reconnect")) return;
        if (mHandler != null && mConnectionState != STATE_CONNECTED) {
            updateConnectionState(gatt, "Disconnected", false);
            MyBugfender.Log.d(TAG, getDeviceSerialText() + " Disconnected from GATT server.", 2);
            // Cleared before the decision, so sendCommand refuses writes during a retry.
            mConnected = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        if (isConnectionRetryEnable) {
                            if (ReconnectAttempts < MAX_ATTEMPTS) {
                                ReconnectAttempts++;
                                // Without an address no attempt ever started, so there is nothing
                                // to retry and the session is closed.
                                if (mSmartDeviceCallback != null && mBluetoothDeviceAddress != null) {
                                    if (mSmartDeviceCallback != null)
                                        mSmartDeviceCallback.onUpdate(getDevice(), "Connection Retry " + ReconnectAttempts + " Time");
                                    mConnectionState = STATE_CONNECTING;
                                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " Connect ReconnectAttempts => " + ReconnectAttempts, 3);
                                    connect(mBluetoothDeviceAddress);
                                } else {
                                    close("Reconnect 1", true);
                                }
                            } else {
                                if (ReconnectAttempts >= MAX_ATTEMPTS) {
                                    if (!mReady && mSmartDeviceCallback != null)
                                        mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
                                }
                                close("Reconnect 2", true);
                            }
                        } else {
                            if (!mReady && mSmartDeviceCallback != null)
                                mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
                            close("Reconnect 3", true);
                        }
                    }
                }

            });
        }
    }

    /**
     * update connection state of particular device update to application
     *
     * @param gatt
     * @param status
     * @param disconnectOnFail
     */
    private void updateConnectionState(BluetoothGatt gatt, final String status, final Boolean disconnectOnFail) {
        // Forwards a progress text to onConnectStateChange; when disconnectOnFail is true it also
        // calls disconnect(false), which is how each setup failure ends the connection.
        if (canStopExecution("updateConnectionState")) return;
        if (mSmartDeviceCallback != null) {
            mSmartDeviceCallback.onConnectStateChange(getDevice(), status, disconnectOnFail);
        }
        if (disconnectOnFail) {
            disconnect(false);
        }
    }

    /**
     * The address of the last attempt that actually started; null until the posted connect
     * runnable has run.
     */
    public String getDeviceAddress() {
        return mBluetoothDeviceAddress;
    }

    /**
     * Enables notifications of the notify characteristic of the connected device
     */
    private boolean enableNotification() {
        // Turns on local notification delivery for the notify characteristic, then writes
        // ENABLE_NOTIFICATION_VALUE to its first descriptor. The write happens right away when the
        // delay is zero or less, otherwise on a Timer thread after notificationEnableDelay.
        // Returns true once the write is started or scheduled; the outcome arrives in
        // onDescriptorWrite.
        if (canStopExecution("enableNotification")) return false;
        BluetoothGattService service = getGattService(SmartDeviceUtils.CommandService);
        if (service == null) {
            return false;
        }
        BluetoothGattCharacteristic mNotifyCharacteristic = service.getCharacteristic(SmartDeviceUtils.NotifyCharacteristic);
        if (mNotifyCharacteristic == null) {
            return false;
        }
        // setCharacteristicNotification feeds its result into the write-failure timer, so a false
        // result here schedules a disconnect three seconds later unless a later write succeeds.
        setCharacteristicNotification(mNotifyCharacteristic, true);
        List<BluetoothGattDescriptor> descriptors = mNotifyCharacteristic.getDescriptors();
        if (descriptors.size() > 0) {
            // Only the first descriptor in the characteristic's list is written.
            BluetoothGattDescriptor descriptor = descriptors.get(0);
            if (notificationEnableDelay > 0) {
                if (mSmartDeviceCallback != null) {
                    mSmartDeviceCallback.onUpdate(getDevice(), "Delaying " + notificationEnableDelay + "");
                }
                // Each delayed enable uses its own Timer, so the descriptor write runs on that
                // timer's thread rather than on the handler thread.
                Timer timer = new Timer();
                timer.schedule(DelayedNotificationEnabler(descriptor), (long) notificationEnableDelay);
            } else {
                if (mSmartDeviceCallback != null) {
                    mSmartDeviceCallback.onUpdate(getDevice(), "Enabling notification - No delay specified");
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writeDescriptor(descriptor);
            }
            return true;
        }
        return false;
    }

    /**
     * get notification enable delay of bluetooth
     */
    public int getNotificationEnableDelay() {
        return notificationEnableDelay;
    }

    /**
     * set notification enable delay of bluetooth
     */
    public void setNotificationEnableDelay(int notificationEnableDelay) {
        // Read when notifications are enabled, so a new value applies from the next service
        // discovery; zero or less writes the descriptor without waiting.
        this.notificationEnableDelay = notificationEnableDelay;
    }

    /**
     * The task re-checks canStopExecution because the manager may have been destroyed while the
     * timer was waiting.
     */
    private TimerTask DelayedNotificationEnabler(final BluetoothGattDescriptor descriptor) {
        return new TimerTask() {
            @Override
            public void run() {
                if (canStopExecution("DelayedNotificationEnabler")) return;
                if (mSmartDeviceCallback != null) {
                    mSmartDeviceCallback.onUpdate(getDevice(), "Enabling notification - after delay");
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                writeDescriptor(descriptor);
            }
        };
    }


    /**
     * True only after the login finished on a connected link; mConnected alone is already true
     * during login.
     */
    public Boolean isReady() {
        return mConnected && mReady;
    }

    public Boolean isConnected() {
        return mConnected;
    }


    /**
     * This CommandData Object Stores Current Running Command Related To Particular Operation
     */
    public CommandData getLastCommandData() {
        // Null while no command is running; onData ignores every notification then.
        return lastCommandData;
    }

    /**
     * This CommandData Object Stores Current Running Command Related To Particular Operation
     */
    private void setLastCommandData(CommandData lastCommandData) {
        // Replacing the value makes onData match later notifications against the new command only.
        this.lastCommandData = lastCommandData;
    }

    /**
     * device connect and we are get any response then we are going here to process and understand response
     *
     * @param gatt
     * @param characteristicUUID
     * @param data
     */
    private void onData(BluetoothGatt gatt, final String characteristicUUID, byte[] data) {
        // Parses one notification against the running command in two phases. While responseIndex
        // is zero or the command has not succeeded, the packet is an acknowledgement, and the
        // per-command branch of the else part reads its success flag and counts. Raising
        // responseIndex after a success switches later packets to the data branches. These collect
        // until the count reaches the total, then clear lastCommandData and deliver. Any exception
        // is logged and the packet dropped.
        try {
            if (canStopExecution("onData")) {
                return;
            }
            // If current running command, then must match the response of running command else skip
            if (getLastCommandData() == null || !characteristicUUID.equals(SmartDeviceUtils.NotifyCharacteristic.toString()) || (data == null || data.length == 0))
                return;

            CommandData currentCommandData = getLastCommandData();
            // Debugging data
            if (currentCommandData.getResponseIndex() <= 0) {
                MyBugfender.Log.d(TAG, getDeviceSerialText() + " CommandData : " + currentCommandData.getCommand().name() + " ResponseIndex : " + currentCommandData.getResponseIndex() + " Count " + (currentCommandData.getCount() + 1) + " / TotalCount : " + currentCommandData.getTotalCount() + " CommandStatus : " + Utils.bytesToHex(data), 2);
            }

            // Data packets that follow a successful acknowledgement of the running command
            if (currentCommandData.getResponseIndex() > 0 && currentCommandData.getSuccess()) {
                // Each data packet raises the count first, so the comparisons below test the
                // packet just received; a total of 3 delivers on the third data packet.
                currentCommandData.setCount(currentCommandData.getCount() + 1);

                if (currentCommandData.getCommand() == Commands.GET_COOLER_VENDING_STATUS) {
                    try {
                        // Only the first 16 bytes of each packet are kept; a shorter packet makes
                        // ByteArrayOutputStream throw, and the catch below logs it.
                        currentCommandData.getRawData().write(data, 0, 16);

                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount(), currentCommandData.getTotalCount());
                        }

                        if (currentCommandData.getCount() == currentCommandData.getTotalCount()) {
                            setLastCommandData(null);
                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onCommandData(
                                        getDevice(),
                                        CommandResponds.getCommandResponds(getDevice()
                                                , currentCommandData.getRawData().toByteArray()
                                                , currentCommandData.getCommand()
                                                , currentCommandData
                                                , 0),
                                        currentCommandData.getRawData());
                            }
                        }

                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_FFA_PARAMETER || currentCommandData.getCommand() == Commands.READ_FDE_PARAMETER) {
                    try {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount(), currentCommandData.getTotalCount());
                        }

                        // Count and total were set by the acknowledgement, and the count starts at
                        // 1 because that packet already carried data. Without BLE 5, a length of
                        // 50 gives 3 packets of 20: the data packets raise the count to 2 and then
                        // 3, and the third is delivered.
                        if (currentCommandData.getCount() == currentCommandData.getTotalCount()) {
                            setLastCommandData(null);
                            if (mSmartDeviceCallback != null) {
                                if (getDevice().getSmartDeviceType() == SmartDeviceType.SollatekFDE) {
                                    // The last FDE packet ends at the first carriage return
                                    for (byte b : data) {
                                        // Bytes from the carriage return onward are dropped.
                                        if (b == 13) {
                                            break;
                                        }
                                        currentCommandData.getRawData().write(b);
                                    }
                                } else {
                                    // Other device types keep the whole last packet.
                                    currentCommandData.getRawData().write(data);
                                }
                                mSmartDeviceCallback.onCommandData(
                                        getDevice(),
                                        CommandResponds.getCommandResponds(getDevice()
                                                , currentCommandData.getRawData().toByteArray()
                                                , currentCommandData.getCommand()
                                                , currentCommandData
                                                , 0),
                                        currentCommandData.getRawData());
                            }
                        } else {
                            // Packets before the last are appended whole.
                            currentCommandData.getRawData().write(data);
                        }

                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_EVENT_X_TO_Y) {
                    /*Put the device's own serial number into the record*/
                    if (!SmartDeviceType.isSmartHub(getDevice().getSmartDeviceType()) && !SmartDeviceType.isSollatekGatewayDevices(getDevice().getSmartDeviceType())) {
                        replaceDefaultWithOriginalSerialNumber(data);
                    }

                    // The record goes to the raw stream and is parsed into the data list; the list
                    // is delivered once the record total from the acknowledgement is reached.
                    currentCommandData.getRawData().write(data, 0, 16);
                    SmartDevice.processListData(getDevice(), data, currentCommandData.getDataList(), mDataParser);
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount(), currentCommandData.getTotalCount());
                    }

                    if (currentCommandData.getTotalCount() == currentCommandData.getCount()) {
                        setLastCommandData(null);
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onData(
                                    getDevice(),
                                    currentCommandData.getCommand(),
                                    currentCommandData.getDataList(),
                                    currentCommandData.getRawData());
                        }
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_IMAGE_DATA || currentCommandData.getCommand() == Commands.READ_IMAGE_SPECIFIC_SEQUENCE) {
                    // packetId counts data packets up to the packet count from the
                    // acknowledgement; reaching it reports completion with all collected bytes.
                    currentCommandData.setPacketId(currentCommandData.getPacketId() + 1);
                    currentCommandData.getRawData().write(data, 0, data.length);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onImageDownloadProgress(getDevice(), currentCommandData.getPacketId(), currentCommandData.getPacketCount());
                    }

                    if (currentCommandData.getPacketId() == currentCommandData.getPacketCount()) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onImageDownloadCompleted(getDevice(), true, currentCommandData.getRawData());
                        }
                    }
                } else if (currentCommandData.getCommand() == Commands.GET_SH_APN) {

                    // Every APN packet's first 16 bytes also go to the raw stream before its type
                    // is examined.
                    currentCommandData.getRawData().write(data, 0, 16);

                    BinaryReader binaryReader = new BinaryReader(data);
                    // The first value is skipped, and the second selects list or single APN
                    // handling, as in the acknowledgement branch.
                    binaryReader.read();
                    int apnResponseType = binaryReader.read();

                    Log.d(TAG, "onData: Commands.GET_SH_APN => " + apnResponseType);
                    if (apnResponseType == 8 || apnResponseType == 9) { // APN list response
                        // List entries are parsed into the data list, and type 8 sets the
                        // ping-list flag passed to the parser.
                        SmartDevice.processSmartHubListData(data, currentCommandData.getDataList(), mDataParser, apnResponseType == 8);

                        // The static flags in Utils keep the kind of the last list response after
                        // this call.
                        Utils.smartHubListResponse = true;
                        Utils.smartHubPingListDataResponse = apnResponseType == 8;

                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount(), currentCommandData.getTotalCount());
                        }
                        if (currentCommandData.getTotalCount() == currentCommandData.getCount()) {
                            setLastCommandData(null);
                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onData(
                                        getDevice(),
                                        currentCommandData.getCommand(),
                                        currentCommandData.getDataList(),
                                        currentCommandData.getRawData());
                            }
                        }

                    } else if (apnResponseType == 1 || apnResponseType == 2 || apnResponseType == 23 || apnResponseType == 24) { // Single APN response
                        String apn = "";
                        // Skips the third value of the packet before the APN text.
                        binaryReader.read();

                        // A packet holds at most 17 bytes of the APN
                        try {
                            // totalBytes holds the APN bytes still to come, and each packet
                            // carries at most 17 of them. A 40-byte APN reads 17 (23 left), then
                            // 17 (6 left), then the last 6.
                            if (currentCommandData.getTotalBytes() <= 17) {
                                try {
                                    apn = binaryReader.readString(currentCommandData.getTotalBytes());
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            } else {
                                if (currentCommandData.getTotalBytes() >= 17) {
                                    apn = binaryReader.readString(17);
                                } else {
                                    apn = binaryReader.readString(currentCommandData.getTotalBytes());
                                }
                                currentCommandData.setTotalBytes(currentCommandData.getTotalBytes() - 17);
                            }

                            Log.d(TAG, "" + apn);
                            // The text accumulates across packets in the static
                            // Utils.shApnResponseString; this method only appends to it.
                            Utils.shApnResponseString += apn;
                            Log.d(TAG, "onData: Commands.GET_SH_APN => shApnResponseString " + Utils.shApnResponseString);

                            // Delivered on the packet whose count reaches the total from the
                            // acknowledgement, with that packet's bytes as the response data.
                            if (currentCommandData.getCount() == currentCommandData.getTotalCount()) {
                                if (mSmartDeviceCallback != null) {
                                    Log.d(TAG, "onData: Utils.shApnResponseString => " + Utils.shApnResponseString);
                                    mSmartDeviceCallback.onCommandData(
                                            getDevice(),
                                            CommandResponds.getCommandResponds(getDevice()
                                                    , data
                                                    , currentCommandData.getCommand()
                                                    , currentCommandData
                                                    , 0),
                                            currentCommandData.getRawData());
                                }
                            }
                        } catch (IOException e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (isBLE5 && isDataPacketSize) {
                    // With BLE 5 one notification carries up to 15 records of 16 bytes
                    int recordCount = 15;
                    // quotient is the number of packets: the record total divided by 15, rounded
                    // up. With 40 records, 40 / 15 gives 2 remainder 10, so 3 packets. Progress
                    // reads 15, 30, then 2 * 15 + 10 = 40, and only 10 records are taken from the
                    // last packet. With 30 records the remainder is 0, and 2 full packets are
                    // expected.
                    int quotient = currentCommandData.getTotalCount() / 15;
                    int moduleRemainder = (currentCommandData.getTotalCount() % 15);
                    if (moduleRemainder != 0) {
                        quotient = quotient + 1;
                    }
                    MyBugfender.Log.d(TAG, "Count :" + currentCommandData.getCount() + " divide : " + quotient + " modulo : " + moduleRemainder, 4);
                    // The last packet only carries the remaining records
                    if (quotient == currentCommandData.getCount()) {
                        if (moduleRemainder != 0) {
                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onDataProgress(getDevice(), (currentCommandData.getCount() - 1) * 15 + moduleRemainder, currentCommandData.getTotalCount());
                            }
                            recordCount = moduleRemainder;
                        } else {
                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount() * 15, currentCommandData.getTotalCount());
                            }
                        }
                    } else {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount() * 15, currentCommandData.getTotalCount());
                        }
                    }

                    // Records are sliced, serial-patched, stored and parsed only while a callback
                    // is attached. Each slice needs 16 more bytes, so a packet shorter than
                    // recordCount * 16 makes arraycopy throw, and the outer catch logs it.
                    if (mSmartDeviceCallback != null) {
                        int begin = 0;
                        for (int i = 0; i < recordCount; i++) {
                            byte[] rData = new byte[16];
                            System.arraycopy(data, begin, rData, 0, 16);
                            // Update The Start Offset Position For Coping Next Set Of Data
                            begin += 16;
                            /*Put the device's own serial number into the record*/
                            if (!SmartDeviceType.isSmartHub(getDevice().getSmartDeviceType()) && !SmartDeviceType.isSollatekGatewayDevices(getDevice().getSmartDeviceType())) {
                                replaceDefaultWithOriginalSerialNumber(rData);
                            }
                            currentCommandData.getRawData().write(rData);
                            SmartDevice.processListData(getDevice(), rData, currentCommandData.getDataList(), mDataParser);
                        }
                    }

                    // Check When Actual Packet Count Reached With All The Data Received
                    if (quotient == currentCommandData.getCount()) {
                        setLastCommandData(null);
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onData(
                                    getDevice(),
                                    currentCommandData.getCommand(),
                                    currentCommandData.getDataList(),
                                    currentCommandData.getRawData());
                        }
                    }
                } else {

                    /*Put the device's own serial number into the record*/
                    if (!SmartDeviceType.isSmartHub(getDevice().getSmartDeviceType()) && !SmartDeviceType.isSollatekGatewayDevices(getDevice().getSmartDeviceType())) {
                        replaceDefaultWithOriginalSerialNumber(data);
                    }

                    // Default data path: one 16-byte record per packet, delivered as a list once
                    // the count reaches the total from the acknowledgement.
                    currentCommandData.getRawData().write(data, 0, 16);
                    SmartDevice.processListData(getDevice(), data, currentCommandData.getDataList(), mDataParser);
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onDataProgress(getDevice(), currentCommandData.getCount(), currentCommandData.getTotalCount());
                    }

                    if (currentCommandData.getTotalCount() == currentCommandData.getCount()) {
                        setLastCommandData(null);
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onData(
                                    getDevice(),
                                    currentCommandData.getCommand(),
                                    currentCommandData.getDataList(),
                                    currentCommandData.getRawData());

                        }
                    }
                }
            } else {
                // Acknowledgement phase: each branch reads the success flag from the first value
                // and decides between delivering now and switching to the data phase.
                if (currentCommandData.getCommand() == Commands.GET_COOLER_VENDING_STATUS) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    int responseType = binaryReader.read();

                    // Type 0x02 is a complete answer and is delivered at once; type 0x03 announces
                    // the number of data packets that follow.
                    if (responseType == 0x02) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    } else if (responseType == 0x03) {
                        // The unsigned value after the type is skipped; the next value is the
                        // packet count.
                        binaryReader.readUInt();
                        int packetCount = binaryReader.read();
                        currentCommandData.setTotalCount(packetCount);


                        // The first 7 bytes of this packet start the raw data, so the delivered
                        // stream holds this header followed by 16 bytes per data packet.
                        currentCommandData.getRawData().write(data, 0, 7);
                        // here logic is if ack is zero or packet sequence is zero then also return response.
                        if (!currentCommandData.getSuccess() || currentCommandData.getTotalCount() <= 0) {
                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onCommandData(
                                        getDevice(),
                                        CommandResponds.getCommandResponds(getDevice()
                                                , data
                                                , currentCommandData.getCommand()
                                                , currentCommandData
                                                , 0),
                                        currentCommandData.getRawData());
                            }
                        } else {
                            // A raised responseIndex together with success routes the following
                            // packets to the data branch.
                            currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                        }
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_IMAGE_FILE_TABLE) {
                    // This command never raises responseIndex, so every packet arrives here;
                    // imageFileCount counts them across calls in a field.
                    imageFileCount++;
                    if (imageFileCount == 1) {

                        BinaryReader binaryReader = new BinaryReader(data);
                        binaryReader.read();
                        // After the first value is skipped, the first packet gives the number of
                        // files.
                        totalImageFileCount = binaryReader.readWordReverse();

                        try {
                            binaryReader.close();
                        } catch (Exception e) {
                            MyBugfender.Log.e(TAG, e);
                        }
                    }

                    currentCommandData.getRawData().write(data, 0, data.length);

                    // Delivery happens after the header packet plus one packet per file. A total
                    // of 3 delivers on the 4th packet; both counters then go back to zero for the
                    // next read.
                    if (imageFileCount == (totalImageFileCount + 1)) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , currentCommandData.getRawData().toByteArray()
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                        imageFileCount = 0;
                        totalImageFileCount = 0;
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_IMAGE_DATA || currentCommandData.getCommand() == Commands.READ_IMAGE_SPECIFIC_SEQUENCE) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    // On success the packet count is read, and later packets go to the data
                    // branch. On failure the response is appended and completion is reported as
                    // failed, but only when a callback is attached.
                    if (currentCommandData.getSuccess()) {
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                        currentCommandData.setPacketCount(currentCommandData.getSuccess() ? binaryReader.readWordReverse() : 0);

                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onImageDownloadProgress(getDevice(), currentCommandData.getPacketId(), currentCommandData.getPacketCount());
                        }
                    } else {
                        if (mSmartDeviceCallback != null) {
                            currentCommandData.getRawData().write(data, 0, data.length);
                            mSmartDeviceCallback.onImageDownloadCompleted(getDevice(), currentCommandData.getSuccess(), currentCommandData.getRawData());
                        }
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_FFA_PARAMETER || currentCommandData.getCommand() == Commands.READ_FDE_PARAMETER) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    // responseIndex is raised even on failure, but the data branch also requires
                    // success, so a failed read never collects packets.
                    currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    if (currentCommandData.getSuccess()) {
                        int dataLength = binaryReader.readWord();

                        // BLE 5 with the data packet size set on both sides uses larger packets
                        boolean ble5Support = isBLE5 && isDataPacketSize;
                        int packetSize = ble5Support ? 240 : 20;
                        // Bytes that fit into the first response
                        int byteAllowed = ble5Support ? 237 : 17;

                        // If Only One Packet Came From Read Parameter Then Handover Immediately To The Live Preview
                        if (dataLength > 0) {
                            // A length that fits into this first packet (at most 17 bytes, or 237
                            // with BLE 5) is delivered at once; totalCount then holds the byte
                            // length rather than a packet count.
                            if (dataLength <= byteAllowed) {
                                currentCommandData.setTotalCount(dataLength);
                                try {
                                    currentCommandData.getRawData().write(data);
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }

                                if (mSmartDeviceCallback != null) {
                                    mSmartDeviceCallback.onCommandData(
                                            getDevice(),
                                            CommandResponds.getCommandResponds(getDevice()
                                                    , data
                                                    , currentCommandData.getCommand()
                                                    , currentCommandData
                                                    , 0),
                                            currentCommandData.getRawData());
                                }
                            } else {
                                // Otherwise totalCount is the packet count: the length divided by
                                // the packet size, rounded up. 50 bytes give 3 packets of 20, and
                                // 500 bytes with BLE 5 give 3 packets of 240. The count starts at
                                // 1 for this packet.
                                int moduloResult = dataLength % packetSize;
                                int divideResult = dataLength / packetSize;
                                currentCommandData.setTotalCount(moduloResult > 0 ? divideResult + 1 : divideResult);
                                currentCommandData.setCount(1);
                                try {
                                    currentCommandData.getRawData().write(data);
                                } catch (Exception e) {
                                    MyBugfender.Log.e(TAG, e);
                                }
                            }
                        } else {
                            // A length of zero ends the read with this packet alone.
                            currentCommandData.getRawData().write(data);
                            if (mSmartDeviceCallback != null) {
                                mSmartDeviceCallback.onCommandData(
                                        getDevice(),
                                        CommandResponds.getCommandResponds(getDevice()
                                                , data
                                                , currentCommandData.getCommand()
                                                , currentCommandData
                                                , 0),
                                        currentCommandData.getRawData());
                            }
                        }
                    } else {
                        // A failed acknowledgement is appended and delivered as it is.
                        currentCommandData.getRawData().write(data);
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    }
                } else if (currentCommandData.getCommand() == Commands.PROVIDE_MULTIPLE_PASSWORD) {
                    // The log reads data[0] and data[1], so a response shorter than two bytes
                    // throws here, and the outer catch drops it.
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " onData PROVIDE_MULTIPLE_PASSWORD : response[0] " + data[0] + " response[1] " + data[1] + "\n" + getLastCommandData().getCommand().name(), 2);
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    if (currentCommandData.getSuccess()) {
                        if (isGroupFourPasswordEnabled) {
                            // Group mode walks indices 0, 2 and 4: a success for index 0 asks for
                            // 2, a success for 2 asks for 4, and a success for any other index
                            // finishes the login.
                            if (GroupPasswordIndex == 0) {
                                GroupPasswordIndex = 2;
                                /*No Need To Add Data Set Here, sendCommand fun manage pass and level by GroupPasswordIndex*/
                                sendCommand(GroupPasswordIndex);
                                return;
                            } else if (GroupPasswordIndex == 2) {
                                GroupPasswordIndex = 4;
                                /*No Need To Add Data Set Here, sendCommand fun manage pass and level by GroupPasswordIndex*/
                                sendCommand(GroupPasswordIndex);
                                return;
                            } else {
                                if (mSmartDeviceCallback != null) {
                                    // Login is done. BLE 5 links first send SET_DATA_PACKET_SIZE,
                                    // whose acknowledgement calls onConnect; other links call
                                    // onConnect right away.
                                    mReady = true;
                                    if (isBLE5) {
                                        sendCommand(Commands.SET_DATA_PACKET_SIZE, new byte[]{});
                                    } else {
                                        mSmartDeviceCallback.onConnect(getDevice());
                                    }
                                }
                            }
                        } else {
                            /*send the next password; when there is none left the connection is ready*/
                            ++GroupPasswordIndex;
                            // sendCommand(int) returns false once the index passes the device's
                            // password count, which ends the loop. On a device with 4 passwords,
                            // indices 0 to 3 are sent and the success for 3 raises the index to 4.
                            // Nothing is sent then, and the stored password response is delivered
                            // before the login completes.
                            if (!sendCommand(GroupPasswordIndex)) {
                                if (mSmartDeviceCallback != null && validPasswordCommandData != null) {
                                    mSmartDeviceCallback.onCommandData(
                                            getDevice(),
                                            validPasswordCommandData.getListData(),
                                            validPasswordCommandData.getRawData());
                                }

                                mReady = true;
                                if (mSmartDeviceCallback != null) {
                                    if (isBLE5) {
                                        sendCommand(Commands.SET_DATA_PACKET_SIZE, new byte[]{});
                                    } else {
                                        mSmartDeviceCallback.onConnect(getDevice());
                                    }
                                }
                            }
                        }
                    } else {
                        // The second value of the failure response goes to
                        // Utils.ShowPasswordFailedAction for the log text; the connection is then
                        // ended through disconnect(false).
                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onUpdate(getDevice(), ON_LOG_UPDATE + " " + Utils.ShowPasswordFailedAction(TAG, binaryReader.read()));
                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onUpdate(getDevice(), PASSWORD_WRONG);
                        disconnect(false);
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.ENABLE_MULTI_PASSWORD) {
                    // Responses to ENABLE_MULTI_PASSWORD are only logged, and only when
                    // SDKInsigma.isDebug() is true; nothing is delivered.
                    if (SDKInsigma.isDebug()) MyBugfender.Log.d(TAG, "onData: ENABLE_MULTI_PASSWORD", 4);
                } else if (currentCommandData.getCommand() == Commands.DISABLE_MULTI_PASSWORD) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else if (currentCommandData.getCommand() == Commands.GET_SMART_HUB_WIFI_BLE_MAC) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else if (currentCommandData.getCommand() == Commands.CHANGE_FFMB_PARAMETER_VALUE) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else if (currentCommandData.getCommand() == Commands.SET_VALIDATE_PASSWORD) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " SET_VALIDATE_PASSWORD Response Hex : " + Utils.bytesToHex(data), 2);
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    // The password response length shows the link's packet size. More than 20
                    // bytes can only arrive when the link carries more than the classic 20-byte
                    // payload, so the link is treated as BLE 5.
                    this.isBLE5 = data.length > 20;

                    // An invalid password is reported here but does not disconnect; parsing and
                    // the steps below still run.
                    if (!currentCommandData.getSuccess()) {
                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onUpdate(getDevice(), ON_LOG_UPDATE + " Password Invalid");
                        if (mSmartDeviceCallback != null)
                            mSmartDeviceCallback.onUpdate(getDevice(), PASSWORD_WRONG);
                    }

                    // The response is laid out in order: success flag, firmware major and minor,
                    // STM firmware major and minor, current event index, last read event index,
                    // and the command sequence split into a word and a high byte.
                    int firmwareMajor = binaryReader.read();
                    int firmwareMinor = binaryReader.read();
                    MyBugfender.Log.w(TAG, getDeviceSerialText() + " Firmware Major : " + firmwareMajor + " Firmware Minor : " + firmwareMinor, 2);

                    int stmFirmwareMajor = binaryReader.read();
                    int stmFirmwareMinor = binaryReader.read();
                    MyBugfender.Log.w(TAG, getDeviceSerialText() + " STMFirmware Major : " + stmFirmwareMajor + " STMFirmware Minor : " + stmFirmwareMinor, 2);

                    if (getDevice() != null) {
                        mFirmwareNumber = Utils.getDeviceFirmware(firmwareMajor, firmwareMinor);
                        if (SmartDeviceType.isSmartVision(getDevice().getName())) {
                            mSTMFirmwareNumber = Utils.getDeviceFirmware(stmFirmwareMajor, stmFirmwareMinor);
                        }
                    }
                    MyBugfender.Log.w(TAG, getDeviceSerialText() + " Firmware : " + mFirmwareNumber + " STMFirmware : " + mSTMFirmwareNumber, 2);

                    int currentEventIndex = binaryReader.readWord();
                    int lastReadEventIndex = binaryReader.readWord();
                    int currentCommandSequence = binaryReader.readWord();

                    int hiByte = binaryReader.read();
                    // The high byte supplies bits 16 to 23 of the sequence; a word of 258 and a
                    // high byte of 3 give 258 + 3 * 65536 = 196866.
                    currentCommandSequence = currentCommandSequence + (hiByte * 256 * 256);
                    this.currentEventIndex = currentEventIndex;
                    this.lastReadEventIndex = lastReadEventIndex;
                    this.currentCommandSequence = currentCommandSequence;
                    // Firmware versions are stored per MAC address after every password response.
                    saveFirmware();

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    // The password response is delivered before the login continues.
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }

                    if (getDevice() != null) {
                        // Each login starts its password walk at index 0.
                        this.GroupPasswordIndex = 0;
                        MyBugfender.Log.d(TAG, getDeviceSerialText() + " isMultiPasswordEnable : " + getDevice().isMultiPasswordEnable(), 2);
                        if (isGroupFourPasswordEnabled) {
                            this.GroupPasswordIndex = 0;
                            /*No Need To Add Data Set Here, sendCommand fun manage pass and level by GroupPasswordIndex*/
                            sendCommand(GroupPasswordIndex);
                        } else if (getDevice().isMultiPasswordEnable()) {
                            // The password response is kept so it can be delivered again when the
                            // last group password succeeds.
                            this.validPasswordCommandData = new ValidPasswordCommandData();
                            this.validPasswordCommandData.setListData(CommandResponds.getCommandResponds(getDevice()
                                    , data
                                    , currentCommandData.getCommand()
                                    , currentCommandData
                                    , 0));
                            this.validPasswordCommandData.setRawData(currentCommandData.getRawData());

                            /*No Need To Add Data Set Here, sendCommand fun manage pass and level by GroupPasswordIndex*/
                            sendCommand(GroupPasswordIndex);
                        } else {
                            // Single-password devices go straight to the packet-size step on BLE
                            // 5; otherwise the static BLE 5 flag in CommandResponds is cleared.
                            if (isBLE5) {
                                sendCommand(Commands.SET_DATA_PACKET_SIZE, new byte[]{});
                            } else {
                                CommandResponds.isBle5Supported = false;
                            }

                            if (currentCommandData.getSuccess()) {
                                if (!isBLE5) {
                                    mReady = true;
                                    if (mSmartDeviceCallback != null) {
                                        // Without BLE 5, a successful single-password login calls
                                        // onConnect 500 ms later on the handler; with BLE 5 the
                                        // packet-size acknowledgement does it instead.
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mSmartDeviceCallback != null) {
                                                    mSmartDeviceCallback.onConnect(getDevice());
                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                    }

                } else if (currentCommandData.getCommand() == Commands.SET_DATA_PACKET_SIZE) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    // The packet-size flag follows the acknowledgement, while the static
                    // CommandResponds flag is set on any answer to this command.
                    this.isDataPacketSize = currentCommandData.getSuccess();

                    CommandResponds.isBle5Supported = true;

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }


                    if (currentCommandData.getSuccess()) {
                        mReady = true;
                        if (mSmartDeviceCallback != null) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSmartDeviceCallback != null) {
                                        mSmartDeviceCallback.onConnect(getDevice());
                                    }
                                }
                            }, 500);
                        }
                    }

                } else if (currentCommandData.getCommand() == Commands.FIRMWARE_DETAIL) {
                    // Parses the same firmware layout as the password response but does not store
                    // it in the database.
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    int firmwareMajor = binaryReader.read();
                    int firmwareMinor = binaryReader.read();
                    MyBugfender.Log.w(TAG, getDeviceSerialText() + " Firmware Major : " + firmwareMajor + " Firmware Minor : " + firmwareMinor, 2);

                    int stmFirmwareMajor = binaryReader.read();
                    int stmFirmwareMinor = binaryReader.read();
                    MyBugfender.Log.w(TAG, getDeviceSerialText() + " STMFirmware Major : " + stmFirmwareMajor + " STMFirmware Minor : " + stmFirmwareMinor, 2);

                    if (getDevice() != null) {
                        mFirmwareNumber = Utils.getDeviceFirmware(firmwareMajor, firmwareMinor);
                        if (SmartDeviceType.isSmartVision(getDevice().getName())) {
                            mSTMFirmwareNumber = Utils.getDeviceFirmware(stmFirmwareMajor, stmFirmwareMinor);
                        }
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    MyBugfender.Log.w(TAG, getDeviceSerialText() + " Firmware : " + mFirmwareNumber + " STMFirmware : " + mSTMFirmwareNumber, 2);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_CONFIGURATION_PARAMETER) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " READ_CONFIGURATION_PARAMETER => " + Utils.bytesToHex(data), 2);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_ENERGY_METER_ALL_PARAMETER) {
                    // Five responses make up one reading. The first 20 bytes of each are kept, so
                    // the delivered stream is 100 bytes, and the response count 5 is passed to
                    // CommandResponds.
                    this.responseCount++;
                    BinaryReader binaryReader = new BinaryReader(data);

                    currentCommandData.setSuccess(binaryReader.read() == 1);


                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    // Each packet needs at least 20 bytes; a shorter one makes
                    // ByteArrayOutputStream throw after the counter was raised, and the outer
                    // catch logs it.
                    currentCommandData.getRawData().write(data, 0, 20);

                    if (this.responseCount == 5) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , currentCommandData.getRawData().toByteArray()
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , this.responseCount)
                                    , currentCommandData.getRawData());
                        }
                        this.responseCount = 0;
                    }
                } else if (currentCommandData.getCommand() == Commands.SET_ENERGY_METER_CALIBRATION) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    // The second value is the calibration step index.
                    int index = binaryReader.read();


                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                    // Index 0 ends the calibration
                    if (index == 0) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    } else {
                        // Every step is delivered, and non-zero steps also raise responseIndex.
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    }
                } else if (currentCommandData.getCommand() == Commands.GET_SH_APN) {
                    BinaryReader binaryReader = new BinaryReader(data);

                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    int apnResponseType = binaryReader.read();

                    if (apnResponseType == 8 || apnResponseType == 9) { // APN list response
                        // A list announces the number of entries in its third value; the entries
                        // arrive as data packets.
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                        currentCommandData.setTotalCount(binaryReader.read());

                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    } else if (apnResponseType == 1 || apnResponseType == 2 || apnResponseType == 23 || apnResponseType == 24) { // Single APN response, sent in several packets
                        // A single APN announces its packet count and its byte length. The count
                        // is compared in the data branch, and the byte length is consumed 17 bytes
                        // at a time.
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                        currentCommandData.setTotalCount(binaryReader.read());
                        currentCommandData.setTotalBytes(binaryReader.read());

                        // Delivered at once only when the count already equals the announced
                        // total.
                        if (currentCommandData.getCount() == currentCommandData.getTotalCount() && this.mSmartDeviceCallback != null) {
                            this.mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                        return;
                    } else {
                        // Any other type takes a second success flag from the third value and a
                        // word as the total.
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                        currentCommandData.setSuccess(binaryReader.read() == 1);
                        currentCommandData.setTotalCount(binaryReader.readWord());

                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    }


                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_ASSOCIATION_PARAMETER) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " READ_ASSOCIATION_PARAMETER response => " + Utils.bytesToHex(data), 2);

                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    int status = binaryReader.read();
                    // Only status 3 is delivered; other association responses are read and
                    // dropped.
                    if (status == 3) {
                        if (mSmartDeviceCallback != null) {
                            mSmartDeviceCallback.onCommandData(
                                    getDevice(),
                                    CommandResponds.getCommandResponds(getDevice()
                                            , data
                                            , currentCommandData.getCommand()
                                            , currentCommandData
                                            , 0),
                                    currentCommandData.getRawData());
                        }
                    }
                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.SET_STANDBY_MODE) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " SET_STANDBY_MODE response => " + Utils.bytesToHex(data), 2);

                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_DIAGNOSTIC_EVENT_INTERVAL) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " DIAGNOSTIC_EVENT_INTERVAL response => " + Utils.bytesToHex(data), 2);

                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_FCR_PARAMETERS) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " READ_FCR_PARAMETERS response => " + Utils.bytesToHex(data), 2);

                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.GUIDE_BOX_LENGTH_AND_WIDTH) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " GUIDE_BOX_LENGTH_AND_WIDTH response => " + Utils.bytesToHex(data), 2);

                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.SET_CALIBRATE_DEVICE) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }
                } else if (currentCommandData.getCommand() == Commands.READ_EVENT_X_TO_Y) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    // The word after the flag is the record total that the data branch counts up
                    // to.
                    currentCommandData.setTotalCount(binaryReader.readWord());

                    if (currentCommandData.getSuccess()) {
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else if (currentCommandData.getCommand() == Commands.SET_FDE_PARAMETERS) {
                    BinaryReader binaryReader = new BinaryReader(data);
                    boolean success = binaryReader.read() == 1;
                    currentCommandData.setSuccess(success);
                    // The whole response goes to the raw stream before delivery.
                    currentCommandData.getRawData().write(data);

                    if (mSmartDeviceCallback != null) {
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                } else {
                    // Default acknowledgement: a success flag and a word as the total. A success
                    // switches to the data branch, except for STM_DFU, whose packets are all
                    // handled here.
                    BinaryReader binaryReader = new BinaryReader(data);
                    currentCommandData.setSuccess(binaryReader.read() == 1);
                    currentCommandData.setTotalCount(binaryReader.readWord());

                    if (currentCommandData.getSuccess() && currentCommandData.getCommand() != Commands.STM_DFU) {
                        currentCommandData.setResponseIndex(currentCommandData.getResponseIndex() + 1);
                    }

                    try {
                        binaryReader.close();
                    } catch (Exception e) {
                        MyBugfender.Log.e(TAG, e);
                    }

                    if (mSmartDeviceCallback != null) {
                        // Only DEVICE_FW_UPGRADE_USING_HUB keeps its acknowledgement in the raw
                        // stream.
                        if (currentCommandData.getCommand() == Commands.DEVICE_FW_UPGRADE_USING_HUB)
                            currentCommandData.getRawData().write(data);
                        mSmartDeviceCallback.onCommandData(
                                getDevice(),
                                CommandResponds.getCommandResponds(getDevice()
                                        , data
                                        , currentCommandData.getCommand()
                                        , currentCommandData
                                        , 0),
                                currentCommandData.getRawData());
                    }
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Writes the first three bytes of the device's numeric serial number (little endian) into the record at index 7
     */
    private void replaceDefaultWithOriginalSerialNumber(byte[] data) {
        // Runs only for records of at least 16 bytes and a serial made solely of digits. The
        // serial 1193046 is 0x123456, which little endian gives 56 34 12, written to indices 7, 8
        // and 9. A serial beyond the int range makes parseInt throw, and the record is left
        // unchanged.
        try {
            if (data != null && data.length >= 16 && !TextUtils.isEmpty(getDevice().getSerialNumber()) && TextUtils.isDigitsOnly(getDevice().getSerialNumber())) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(4);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.putInt(Integer.parseInt(getDevice().getSerialNumber()));

                ByteBuffer buf = ByteBuffer.wrap(data);
                buf.position(7); // Default Serial No Starts From 7 To 9 Index
                buf.put(Arrays.copyOfRange(byteBuffer.array(), 0, 3));
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Updates the first stored row for the trimmed MAC address with the current firmware texts, or
     * inserts a new row when none exists.
     */
    private void saveFirmware() {
        if (context != null && getDevice() != null) {
            SqLiteSmartDeviceFirmwareDetailsModel models = new SqLiteSmartDeviceFirmwareDetailsModel();
            List<SqLiteSmartDeviceFirmwareDetailsModel> list = models.load(context, "DeviceMacAddress = ?", new String[]{getDevice().getAddress().trim()});
            if (list.size() > 0) {
                SqLiteSmartDeviceFirmwareDetailsModel model = list.get(0);
                model.setFirmwareVersion(getFirmwareNumber());
                model.setStmFirmwareVersion(getSTMFirmwareNumber());
                model.update(context, getDevice().getAddress());
            } else {
                SqLiteSmartDeviceFirmwareDetailsModel newModel = new SqLiteSmartDeviceFirmwareDetailsModel();
                newModel.setDeviceMacAddress(getDevice().getAddress());
                newModel.setFirmwareVersion(getFirmwareNumber());
                newModel.setStmFirmwareVersion(getSTMFirmwareNumber());
                newModel.insert(context);
            }

        }
    }

    /**
     * Sends the password for one group index as PROVIDE_MULTIPLE_PASSWORD: one byte for the index,
     * then the password text stored for this MAC and index. Valid indices run from 0 to the
     * password count minus one. The count is 4 for devices isPasswordCount4Supported accepts and 5
     * otherwise. Any other index, or a failure, returns false without sending, and callers read
     * false as no further password.
     */
    private synchronized boolean sendCommand(int index) {
        try {
            if (canStopExecution("sendCommand")) return false;

            if (context != null && getDevice() != null) {
                int groupIndex = 4;
                if (SmartDeviceType.isPasswordCount4Supported(getDevice().getSmartDeviceType())) {
                    groupIndex = 4;
                } else {
                    groupIndex = 5;
                }
                if (index >= 0 && groupIndex > index) {
                    byte[] bytes = Utils.getMultiBLEPassword(context, getDevice().getAddress().trim(), index).getBytes();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // ByteArrayOutputStream.write(int) keeps only the low eight bits, so the index
                    // takes exactly one byte.
                    byteArrayOutputStream.write((byte) index);
                    byteArrayOutputStream.write(bytes);
                    sendCommand(Commands.PROVIDE_MULTIPLE_PASSWORD, byteArrayOutputStream.toByteArray());
                    return true;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return false;
    }

    /**
     * take command and data format that command and send devices
     *
     * @param commands
     * @param data     this is common info that we are already set in hex format
     */
    public boolean sendCommand(Commands commands, byte[] data) {
        // Frames a command as its byte followed by the payload, records it as the running command
        // and queues the write. It returns false for a null command, or before the link is usable,
        // which needs mConnected and the write characteristic. True means the write was queued,
        // not that it succeeded. A new command replaces the running one, so responses still due
        // for an earlier command are parsed as the new one.
        try {
            MyBugfender.Log.d(TAG, getDeviceSerialText() + " sendCommand " + (commands == null ? "" : commands.name()) + " | DataHex : " + Utils.bytesToHex(data), 2);
            if (canStopExecution("sendCommand")) return false;

            if (!mConnected || commands == null || mWriteCharacteristic == null) {
                return false;
            } else {
                // A null payload sends the command byte alone.
                if ((data == null))
                    data = new byte[0];

                /*the SET_VALIDATE_PASSWORD payload is padded to 16 bytes*/
                if (commands == Commands.SET_VALIDATE_PASSWORD) {
                    // A 4-byte password becomes 16 bytes with 12 zero bytes after it, so the frame
                    // is 17 bytes; passwords of 16 bytes or more are sent unchanged.
                    if (data.length < 16) {
                        byte[] newArray = new byte[16];
                        System.arraycopy(data, 0, newArray, 0, data.length);
                        data = newArray;
                    }
                }

                byte[] commandArrays = new byte[data.length + 1];
                commandArrays[0] = commands.getByte();
                if (data.length > 0) {
                    System.arraycopy(data, 0, commandArrays, 1, data.length);
                }

                // The command is recorded before the write, so its first notification already
                // finds it.
                setLastCommandData(new CommandData(commands, commandArrays));

                // STM_DFU payloads longer than one byte are written without the command byte,
                // while the recorded command still holds the framed bytes.
                if (commands == Commands.STM_DFU && data.length > 1) {
                    writeCharacteristic(mWriteCharacteristic, data);
                } else {
                    writeCharacteristic(mWriteCharacteristic, commandArrays);
                }
                return true;

            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return false;
        }
    }

    /**
     * Obtains the bluetooth adapter
     *
     * @return true if an adapter was obtained
     */
    private synchronized boolean initialize() {
        // Fetches the adapter through BluetoothUtils on each connection attempt; returns false
        // when it cannot be obtained or the manager is stopped.
        if (canStopExecution("initialize")) return false;

        if (context != null) {
            try {
                mBluetoothAdapter = BluetoothUtils.getBluetoothAdapter(this.context, true);
                if (mBluetoothAdapter == null) {
                    MyBugfender.Log.d(TAG, getDeviceSerialText() + " Unable to obtain a BluetoothAdapter.", 2);
                    return false;
                }
                return true;
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * Resets the connection state and connects to the given device
     *
     * @param smartDevice
     */
    public void connect(final SmartDevice smartDevice) {
        // Starts a fresh session. An attempt or link still active is disconnected first. The
        // per-session state (login flags, running command, cached hardware info and retry count)
        // is then reset, and the new device's address is connected.
        if (canStopExecution("connect device")) return;

        if (!isDisconnected()) {
            disconnect(false);
        }
        mDevice = smartDevice;
        mConnected = false;
        mReady = false;
        this.lastCommandData = null;
        mHardwareRevisionInfo = null;
        this.ReconnectAttempts = 0;
        if (mSmartDeviceCallback != null)
            mSmartDeviceCallback.onUpdate(getDevice(), "Connecting...");

        connect(smartDevice.getAddress());
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device
     *
     * @param address The device address of the destination device
     * @return Return true if the connection is initiated successfully. The connect result is reported
     * asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int,
     * int)}
     * callback.
     */
    private boolean connect(final String address) {
        // Prepares one attempt: obtains the adapter, closes any previous GATT client and resolves
        // the address; if a step fails, it reports Connection Failed and closes with notify. The
        // attempt runs after NextRetryDelay on the handler, recording the address, setting
        // connecting, arming disconnectTimeout with the preference timeout and calling
        // connectGatt. True only means the attempt was scheduled.
        if (canStopExecution("connect address")) return false;

        try {
            initialize();
            if (mBluetoothAdapter == null || address == null) {
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " BluetoothAdapter not initialized or unspecified address.", 2);
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
                close("connect 1", true);
                return false;
            }

            if (mBluetoothGatt != null) {
                // The old client is closed, so each attempt owns a single GATT client.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }

            // getRemoteDevice throws IllegalArgumentException for a malformed address, which lands
            // in the catch below.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " Device not found.  Unable to connect.", 2);
                if (mSmartDeviceCallback != null)
                    mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
                close("connect 2", true);
                return false;
            }

            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mHandler != null) {
                            if (bleConnectionCompat != null) {
                                MyBugfender.Log.d(TAG, getDeviceSerialText() + " Trying to create a new connection.", 2);
                                mBluetoothDeviceAddress = address;
                                mConnectionState = STATE_CONNECTING;

                                mHandler.removeCallbacks(disconnectTimeout);
                                // disconnectTimeout is armed before connectGatt, so an attempt
                                // that never reports back still reaches Reconnect.
                                mHandler.postDelayed(disconnectTimeout, getDeviceConnectionTimeout(ReconnectAttempts));

                                connectRemoveBound(device, 1000);
                            }
                        }
                    }
                }, (long) NextRetryDelay);
            }

            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            mConnectionState = STATE_DISCONNECTED;
            if (mSmartDeviceCallback != null)
                if (!mReady)
                    mSmartDeviceCallback.onUpdate(getDevice(), "Connection Failed");
            close("connect 3", true);
        }
        return false;
    }

    /**
     * Removes the pairing of the given device
     */
    public void unbind(BluetoothDevice device) {
        // Calls BluetoothDevice's hidden removeBond through reflection; a missing method or a
        // failing call is logged and otherwise ignored.
        if (device != null) {
            try {
                device.getClass().getMethod("removeBond", (Class[]) null).invoke(device, (Object[]) null);
                MyBugfender.Log.e(TAG, "removeBond (Pair) : " + device.getAddress());
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
        }
    }

    public void bind(BluetoothDevice device) {
    }

    /**
     * Opens the GATT connection through BleConnectionCompat with the configured autoConnect flag
     * and mGattCallback, stores the client in mBluetoothGatt, and always returns true.
     */
    public boolean connectRemoveBound(BluetoothDevice device, int delay) {
        mBluetoothGatt = bleConnectionCompat.connectGatt(context, device, autoConnect, mGattCallback);
        return true;
    }

    /**
     * Use Below method calculate timeout value for the connectivity
     */
    private long getDeviceConnectionTimeout(int connectionReloadCount) {
        // The timeout is stored in shared preferences in seconds and returned in milliseconds, so
        // a stored 10 gives 10000; a stopped manager returns 15.
        if (canStopExecution("getDeviceConnectionTimeout")) return 15;

        // The preference is stored in seconds
        long timeMillis = SPreferences.getDeviceConnectionTimeout(context) * 1000L;
        return timeMillis;
    }


    /**
     * Ends the session for good. It clears the connected flag and the static BLE 5 flag, and sets
     * ReconnectAttempts to MAX_ATTEMPTS so no retry follows. It also cancels the connection,
     * discovery and RSSI runnables on the handler and reports onDisconnect. It runs after a remote
     * termination and from close(…, true).
     */
    private synchronized void disconnectCallback() {
        mConnected = false;
        CommandResponds.isBle5Supported = false;
        ReconnectAttempts = MAX_ATTEMPTS;
        mConnectionState = STATE_DISCONNECTED;
        try {
            if (mHandler != null)
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mHandler != null) {
                            mHandler.removeCallbacks(disconnectTimeout);
                            mHandler.removeCallbacks(bleDiscoverServicesTimeout);
                            mHandler.removeCallbacks(refreshRemoteRssi);
                        }
                    }
                });
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        try {
            if (mSmartDeviceCallback != null)
                mSmartDeviceCallback.onDisconnect(getDevice());
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int,
     * int)}
     * callback.
     */
    public synchronized void disconnect(final boolean isReset) {
        // Ends the link without reporting by itself. If the state already read disconnected, the
        // GATT client is closed at once, and onDisconnect follows only when isReset is true.
        // Otherwise a GATT disconnect is started, and its state change reaches Reconnect, which
        // retries when retries are enabled and attempts remain, and otherwise closes with
        // onDisconnect. isReset first sets the attempts to the maximum, so that path never
        // retries.
        mConnected = false;
        if (isReset) {
            ReconnectAttempts = MAX_ATTEMPTS;
        }

        // The earlier state is captured before it is overwritten, because it picks between close
        // and disconnect below.
        final boolean disconnected = isDisconnected();

        mConnectionState = STATE_DISCONNECTED;

        try {
            if (mBluetoothGatt != null) {
                if (disconnected) {
                    close("disconnect", isReset);
                } else {
                    mBluetoothGatt.disconnect();
                }
            }

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

    }

    /**
     * Refreshes the GATT cache through the hidden refresh() method
     */
    private void refreshBLEDeviceCache(final BluetoothGatt gatt, boolean refreshNow) {
        // Invokes BluetoothGatt's hidden refresh() through reflection when refreshNow is true;
        // getMethod throws when the method is absent, and that is logged.
        if (canStopExecution("refreshBLEDeviceCache")) return;

        if (refreshNow) {
            try {
                if (gatt != null) {
                    final Method refresh = gatt.getClass().getMethod("refresh");
                    if (refresh != null) {
                        final boolean success = (Boolean) refresh.invoke(gatt);
                        MyBugfender.Log.d(TAG, getDeviceSerialText() + " BLEDeviceCache Refreshing result: " + success, 2);
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, getDeviceSerialText() + " Refreshing failed", e);
            }
        }
    }

    /**
     * The older form of close(String, boolean): releases the connection without a callback.
     */
    public synchronized void close() {
        // Closes the GATT client without reporting onDisconnect.
        close("close", false);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public synchronized void close(String from, boolean notify) {
        // Closes the current GATT client and, with notify, ends the session through
        // disconnectCallback, which reports onDisconnect. The reference stays in mBluetoothGatt
        // until connect(String) or onDestroy replaces it. A stopped manager does nothing here,
        // which is why onDestroy closes before clearing the context.
        if (canStopExecution("close()")) return;

        try {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }

        if (notify) {
            disconnectCallback();
        }
    }

    /**
     * Request a write on a given {@code BluetoothGattDescriptor}.
     *
     * @param descriptor Specifies the destination characteristic to be written.
     */
    public void writeDescriptor(final BluetoothGattDescriptor descriptor) {
        // Writes the descriptor through the current GATT client when the adapter and client exist.
        // The immediate result feeds writeFailDisconnect, so a refused write disconnects after
        // three seconds unless a later write succeeds.
        try {
            if (canStopExecution("writeDescriptor")) return;

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " BluetoothAdapter not initialized (writeDescriptor)", 2);
                return;
            }

            if (mBluetoothGatt != null) {
                boolean result = mBluetoothGatt.writeDescriptor(descriptor);
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " writeDescriptor result : " + result, 2);
                writeFailDisconnect(result);
            }


        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * When a write failed, the device is disconnected after 3 seconds unless another write succeeds first
     *
     * @param result
     */
    private void writeFailDisconnect(boolean result) {
        // Every write result first cancels a pending disconnect, and a false result then schedules
        // writeFailDisconnect for 3000 ms later. Only the immediate result of the platform call
        // counts here, not the later confirmation callback.
        if (canStopExecution("writeFailDisconnect")) {
            return;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(writeFailDisconnect);
            if (!result) {
                int disconnectTimeout = 3 * 1000;
                mHandler.postDelayed(writeFailDisconnect, disconnectTimeout);
            }
        }
    }

    /**
     * Writes the data to the given {@code BluetoothGattCharacteristic} on the handler thread.
     */
    private void writeCharacteristic(final BluetoothGattCharacteristic characteristic, final byte[] data) {
        // Queues the write on the handler 1 ms later, so the value is set and written on the main
        // thread; nothing is queued when the adapter or client is missing at call time. If the
        // client is gone by the time the runnable runs, the write is skipped without touching the
        // failure timer.
        try {
            if (canStopExecution("writeCharacteristic")) return;

            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                return;
            }
            if (mHandler != null)
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (characteristic != null) {
                        characteristic.setValue(data);
                    }
                    if (mBluetoothGatt != null) {
                        boolean result = mBluetoothGatt.writeCharacteristic(characteristic);
                        MyBugfender.Log.w(TAG, getDeviceSerialText() + " | writeCharacteristic result : " + result + " | isConnected : " + isReady() + " | DataHex : " + Utils.bytesToHex(data), 2);
                        writeFailDisconnect(result);
                    }
                }
            }, (long) 1);

        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    private void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Changes only the local notification registration of the GATT client; the descriptor
        // write in enableNotification is what tells the device. The result feeds the same
        // three-second failure timer as the writes.
        try {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " BluetoothAdapter not initialized (setCharacteristicNotification)", 2);
                return;
            }
            if (mBluetoothGatt != null) {
                boolean result = mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
                MyBugfender.Log.w(TAG, getDeviceSerialText() + " setCharacteristicNotification result : " + result, 2);
                writeFailDisconnect(result);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before the first connection attempt; the list only holds services after discovery
        // has finished.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Used to find the command service both when enabling notifications and when looking up the
     * command characteristic; null without a client or when the service is missing.
     */
    public BluetoothGattService getGattService(UUID uuid) {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getService(uuid);
    }

    /**
     * Sends one payload byte, 1 to enable standby and 0 to disable it; the acknowledgement is
     * delivered by the SET_STANDBY_MODE branch of onData.
     */
    public void setStandByMode(boolean mode) {
        sendCommand(Commands.SET_STANDBY_MODE, mode ? new byte[]{0x01} : new byte[]{0x00});
    }

    /**
     * The payload comes from SmartDeviceUtils.getCurrentTimeUtc for this device; nothing is sent
     * without a device.
     */
    public void setRealTimeClock() {
        if (getDevice() != null) {
            sendCommand(Commands.SET_REAL_TIME_CLOCK, SmartDeviceUtils.getCurrentTimeUtc(getDevice()));
        }

    }

    /**
     * Builds a 5-byte payload: major and minor as produced by BinaryReader.toUshortLe, then the
     * crc byte. The buffer's little-endian order has no effect on put(byte[]) or put(byte), so the
     * byte order is whatever toUshortLe returns. Nothing is sent here.
     */
    public byte[] setMajorMinor(short major, short minor, byte crc) {
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(BinaryReader.toUshortLe(major));
        buffer.put(BinaryReader.toUshortLe(minor));
        buffer.put(crc);
        return buffer.array();
    }

    public int getCurrentEventIndex() {
        return currentEventIndex;
    }

    public int getLastReadEventIndex() {
        return lastReadEventIndex;
    }

    public long getCurrentCommandSequence() {
        return currentCommandSequence;
    }

    /**
     * Parses the firmware text as a float, so "2.5" gives 2.5; a text that is not a number makes
     * parseFloat throw NumberFormatException.
     */
    public float getFirmwareNumberFloat() {
        float firmwareVersion = Float.parseFloat(mFirmwareNumber);
        return firmwareVersion;
    }

    public float getSTMFirmwareNumberFloat() {
        float firmwareVersion = Float.parseFloat(mSTMFirmwareNumber);
        return firmwareVersion;
    }

    public String getFirmwareNumber() {
        return mFirmwareNumber;
    }

    public String getSTMFirmwareNumber() {
        return mSTMFirmwareNumber;
    }

    /**
     * The upgrade checks compare the parsed STM or main firmware with a latest version, either
     * passed in or read from the cached hardware revision info.
     */
    public boolean isSTMFirmwareUpgradeAvailable(float latestFirmware) {
        return (getSTMFirmwareNumberFloat() < latestFirmware);
    }

    public boolean isSTMFirmwareUpgradeAvailable() {
        SqLiteSmartDeviceTypeModel hardwareRevisionInfo = getHardwareRevisionInfo();
        return (getSTMFirmwareNumberFloat() < hardwareRevisionInfo.getLatestSTMFirmware());
    }

    public boolean isFirmwareUpgradeAvailable() {
        SqLiteSmartDeviceTypeModel hardwareRevisionInfo = getHardwareRevisionInfo();
        return (getFirmwareNumberFloat() < hardwareRevisionInfo.getLatestFirmware());
    }

    public boolean isFirmwareUpgradeAvailable(float latestFirmware) {
        return (getFirmwareNumberFloat() < latestFirmware);
    }

    /**
     * The lookup through AppConfig runs once per device session and is cached until
     * connect(SmartDevice) or onDestroy clears it; a null result is looked up again on the next
     * call.
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo() {
        if (mHardwareRevisionInfo == null) {
            mHardwareRevisionInfo = new AppConfig().getHardwareRevisionInfo(context, getDevice());
        }
        return mHardwareRevisionInfo;
    }

    /**
     * Applies to the next Reconnect decision and to the value set after service discovery.
     * Lowering it below the attempts already used in a session stops further retries.
     */
    public void setMaxAttempts(int maxAttempts) {
        this.MAX_ATTEMPTS = maxAttempts;
        if (SDKInsigma.isDebug()) {
            MyBugfender.Log.d(TAG, getDeviceSerialText() + " setMaxAttempts: => " + this.MAX_ATTEMPTS, 4);
        }
    }

    /**
     * Restores the default of five retries.
     */
    public void setDefaultMaxAttempts() {
        this.MAX_ATTEMPTS = 5;
    }

    /**
     * Read by Reconnect at each lost attempt, so a change applies from the next loss.
     */
    public void setConnectionRetryEnable(boolean connectionRetryEnable) {
        isConnectionRetryEnable = connectionRetryEnable;
    }

    /**
     * True only when the password response was longer than 20 bytes and the device accepted
     * SET_DATA_PACKET_SIZE.
     */
    public boolean isBLE5Supported() {
        return isBLE5 && isDataPacketSize;
    }
}
