/*
 * Manages Bluetooth LE GATT connections to devices keyed by NexoIdentifier and turns Android's
 * asynchronous GATT callbacks into blocking steps. Each step (connect, service discovery,
 * notification setup, RSSI read) calls operationsExecutor.activeWait with a single-try policy and
 * a lambda. That lambda stores a command under a target tag and starts the GATT operation. A
 * ConnectionGattCallback later finds the command by the tag derived from the BluetoothGatt, sets
 * its state or error and releases the wait, after which resolveCurrentCommandResult reads the
 * result from the command. Live connections sit in connectionsByIdentifier; startConnection fills
 * it and closeActiveConnection empties it, so every step after connectDevice fails with
 * DEVICE_DISCONNECTED until connectDevice has stored an entry.
 */
package com.brivibex.dordelix.nexo.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.res.Resources;

import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.device.ExpiringData;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.device.TargetTag;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.ble.NexoBleManager;
import com.brivibex.dordelix.nexo.command.NexoCommand;
import com.brivibex.dordelix.nexo.command.NexoConnectDeviceCommand;
import com.brivibex.dordelix.nexo.command.NexoRSSICommand;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceParserProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NexoBleDeviceConnectionManager {

    /**
     * Created lazily by the first getInstance call; later calls return the same object whatever
     * context they pass.
     */
    private static NexoBleDeviceConnectionManager instance;
    private final Context appContext;
    private final NexoBleDeviceOperationsExecutor operationsExecutor;
    private final int connectTimeoutSeconds;
    private final int procedureTimeoutSeconds;
    /**
     * Holds at most one connection per identifier. startConnection writes to it,
     * closeActiveConnection removes from it, and getActiveConnection and onDescriptorWrite read
     * it, the latter from the threads Android delivers GATT callbacks on.
     */
    private Map<NexoIdentifier, NexoBleDeviceConnection> connectionsByIdentifier = new ConcurrentHashMap<>();
    /**
     * One callback object per controller generation, shared by all connections of that generation;
     * GattCallbackSelector hands them to NexoBleDeviceConnection.connect.
     */
    private ConnectionGattCallback gen1Callback;
    private ConnectionGattCallback gen2Callback;

    private NexoBleDeviceConnectionManager(Context context) {
        ControllerGeneration generation = ControllerGeneration.GEN1;
        gen1Callback = new ConnectionGattCallback(generation);
        generation = ControllerGeneration.GEN2;
        gen2Callback = new ConnectionGattCallback(generation);
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // whatever context the first caller passed.
        this.appContext = context.getApplicationContext();
        this.operationsExecutor = NexoBleDeviceOperationsExecutor.getInstance(appContext);
        Resources resources = this.appContext.getResources();
        // Both timeouts are read once. connectTimeoutSeconds is the fallback when discovery or IO
        // setup is called with 0, and procedureTimeoutSeconds is the fixed limit for RSSI reads.
        this.connectTimeoutSeconds = resources.getInteger(R.integer.BLE_CONNECTION_TIMEOUT_SECONDS);
        this.procedureTimeoutSeconds = resources.getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS);
    }

    public static NexoBleDeviceConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new NexoBleDeviceConnectionManager(context);
        }
        return instance;
    }

    /**
     * The discover-devices procedure for the identifier is cancelled on every call. Logging,
     * cancelling the connection procedure and closing happen only when a connection is stored for
     * the identifier; with none stored, only the discovery cancel runs.
     */
    public void abortConnectionProcess(NexoIdentifier nexoIdentifier, NexoDeviceInfo nexoDeviceInfo,
                                       RoomLogController.OperationCause operationCause) {
        operationsExecutor.cancelNonCommandProcedure(nexoIdentifier.getTag("TARGET_DISCOVER_DEVICES"));
        if (connectionsByIdentifier.containsKey(nexoIdentifier)) {
            RoomLogController logController = RoomLogController.getInstance(appContext);
            RoomLogController.NexoDeviceOperation nexoDeviceOperation =
                    RoomLogController.NexoDeviceOperation.CONNECTION_CANCELLED;
            logController.requestLogDeviceOperation(nexoIdentifier, nexoDeviceInfo, nexoDeviceOperation, operationCause);
            // Cancels whatever waits under the identifier's plain tag, which is the tag
            // connectDevice, discoverDeviceServices and establishIoCharacteristics wait on, before
            // the link is dropped.
            operationsExecutor.cancelConnectionProcedure(nexoIdentifier.getTag());
            closeActiveConnection(nexoIdentifier);
        }
    }

    /**
     * The entry is removed before close runs, so getActiveConnection and onDescriptorWrite stop
     * seeing it; an identifier with no entry is a no-op.
     */
    public void closeActiveConnection(NexoIdentifier nexoIdentifier) {
        NexoBleDeviceConnection removedConnection = connectionsByIdentifier.remove(nexoIdentifier);
        if (removedConnection != null) {
            removedConnection.close();
        }
    }

    /**
     * First step. Throws NOT_FOUND at once when no device info is stored, otherwise blocks until
     * onConnectionStateChange completes the command or the single-try policy built from i ends.
     * str is the address to connect to; null means the stored MAC address. Unlike the other steps,
     * i is passed unchanged, with no fallback to connectTimeoutSeconds for 0.
     */
    public void connectDevice(NexoIdentifier nexoIdentifier, String str, int i) throws NexoBleError {
        NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(appContext).getSync().retrieveNexoDeviceInfo(nexoIdentifier);
        if (nexoDeviceInfo == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        }
        RoomLogController.getInstance(appContext).requestLogDeviceOperation(nexoIdentifier, nexoDeviceInfo,
                                                                            RoomLogController.NexoDeviceOperation.CONNECT,
                                                                            null);
        this.operationsExecutor.activeWait(nexoIdentifier.getTag(), this.operationsExecutor.getSingleTryPolicy(i), (tag, z) ->
                                           startConnection(nexoIdentifier, str, nexoDeviceInfo, tag, z),
                                           this.operationsExecutor.getTimeoutCheckCallback());
        // The extracted connection is not returned, since startConnection has already put it into
        // connectionsByIdentifier.
        this.operationsExecutor.resolveCurrentCommandResult(nexoIdentifier.getTag(), NexoConnectDeviceCommand::getBluetoothConnection,
                                                            NexoConnectDeviceCommand.class);
    }

    /**
     * A null identifier does nothing. Otherwise it logs, closes and forgets the connection, clears
     * the stored MAC address, and sets the device state to the given one, or DISCONNECTED when
     * null is passed.
     */
    public void disconnectDevice(NexoIdentifier nexoIdentifier, NexoDeviceInfo.NexoDeviceState nexoDeviceState,
                                 RoomLogController.OperationCause operationCause) {
        if (nexoIdentifier != null) {
            NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(appContext).getSync()
                    .retrieveNexoDeviceInfo(nexoIdentifier);
            RoomLogController.getInstance(appContext).requestLogDeviceOperation(nexoIdentifier, nexoDeviceInfo,
                                                                                RoomLogController.NexoDeviceOperation.DISCONNECT,
                                                                                operationCause);
            closeActiveConnection(nexoIdentifier);
            DeviceInfoController.getInstance(appContext).getSync().clearMacAddress(nexoIdentifier);
            DeviceInfoController.getInstance(appContext).getSync().updateDeviceState(nexoIdentifier,
                    nexoDeviceState == null ? NexoDeviceInfo.NexoDeviceState.DISCONNECTED : nexoDeviceState);
        }
    }

    /**
     * Second step: asks the stored connection to discover services and waits for
     * onServicesDiscovered. With i = 0 the wait uses connectTimeoutSeconds; with i = 20 it uses
     * 20.
     */
    public void discoverDeviceServices(NexoIdentifier nexoIdentifier, int i) throws NexoBleError {
        NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(appContext).getSync().retrieveNexoDeviceInfo(nexoIdentifier);
        RoomLogController.getInstance(appContext).requestLogDeviceOperation(nexoIdentifier, nexoDeviceInfo,
                                                                            RoomLogController.NexoDeviceOperation.DISCOVER_SERVICES,
                                                                            null);
        this.operationsExecutor.activeWait(nexoIdentifier.getTag(), this.operationsExecutor.getSingleTryPolicy(i == 0 ? connectTimeoutSeconds : i), (tag, z) ->
                                           performServiceDiscovery(nexoIdentifier, tag, z), this.operationsExecutor.getTimeoutCheckCallback());
        // After the wait, connectionOf runs findCharacteristics on the connection attached to the
        // command, so characteristic lookup happens only after the discovery callback has released
        // the wait.
        this.operationsExecutor.resolveCurrentCommandResult(nexoIdentifier.getTag(), this::connectionOf, NexoConnectDeviceCommand.class);
    }

    /**
     * Passes 0, which the two-argument form turns into connectTimeoutSeconds.
     */
    public void establishIoCharacteristics(NexoIdentifier nexoIdentifier) throws NexoBleError {
        establishIoCharacteristics(nexoIdentifier, 0);
    }

    /**
     * Handled as an abort of the connection process, logged with DEVICE_MAC_CHANGED as the cause.
     */
    public void notifyMacAddressChanged(NexoIdentifier nexoIdentifier, NexoDeviceInfo nexoDeviceInfo) {
        abortConnectionProcess(nexoIdentifier, nexoDeviceInfo, RoomLogController.OperationCause.DEVICE_MAC_CHANGED);
    }

    /**
     * Uses the identifier tag with "TARGET_UPDATE_RSSI", so the RSSI command is stored and waited
     * on apart from connection steps under the plain tag; onReadRemoteRssi builds the same tagged
     * key. The timeout is always procedureTimeoutSeconds.
     */
    public int updateRSSI(NexoIdentifier nexoIdentifier) throws NexoBleError {
        this.operationsExecutor.activeWait(nexoIdentifier.getTag("TARGET_UPDATE_RSSI"), this.operationsExecutor.getSingleTryPolicy(this.procedureTimeoutSeconds), (tag, z) ->
                                           performRssiRead(nexoIdentifier, tag, z),
                                           this.operationsExecutor.getTimeoutCheckCallback());
        // Returns the value onReadRemoteRssi stored on the command with setRssi.
        return (int) this.operationsExecutor.resolveCurrentCommandResult(nexoIdentifier.getTag("TARGET_UPDATE_RSSI"), NexoRSSICommand::getRssi,
                                                                         NexoRSSICommand.class);
    }

    /**
     * Throws DEVICE_DISCONNECTED when no connection is stored; otherwise ensureConnected runs with
     * both flags true before the bytes are written.
     */
    public void write(NexoIdentifier nexoIdentifier, byte[] bArr) throws NexoBleError {
        getActiveConnection(nexoIdentifier, true, true).writeData(bArr);
    }

    /**
     * Prefers the identifier parsed from the device name and falls back to the one stored for its
     * MAC address; may return null when neither is known, which onConnectionStateChange checks
     * before requesting a disconnect.
     */
    private NexoIdentifier resolveIdentifier(BluetoothGatt bluetoothGatt) {
        String name = bluetoothGatt.getDevice().getName();
        NexoIdentifier parseBluetoothName = NexoBleDeviceParserProvider.getInstance().parseBluetoothName(name);
        if (parseBluetoothName == null) {
            parseBluetoothName = DeviceInfoController.getInstance(appContext).getSync().retrieveIdentifierFromMac(bluetoothGatt.getDevice().getAddress());
        }
        return parseBluetoothName;
    }

    /**
     * The command is stored before readRssi starts, because onReadRemoteRssi ignores the event
     * unless a NexoRSSICommand is already under the tag.
     */
    private void performRssiRead(NexoIdentifier nexoIdentifier, TargetTag targetTag, boolean z) throws NexoBleError {
        NexoRSSICommand nexoRSSICommand = new NexoRSSICommand(nexoIdentifier);
        this.operationsExecutor.setCurrentCommand(targetTag, nexoRSSICommand);
        getActiveConnection(nexoIdentifier, true, true).readRssi();
    }

    /**
     * Third step: enables notifications on the stored connection and waits for onDescriptorWrite,
     * the only callback that sets the device state to CONNECTED. As with discovery, i = 0 means
     * connectTimeoutSeconds.
     */
    public void establishIoCharacteristics(NexoIdentifier nexoIdentifier, int i) throws NexoBleError {
        NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(appContext).getSync().retrieveNexoDeviceInfo(nexoIdentifier);
        RoomLogController.getInstance(appContext).requestLogDeviceOperation(nexoIdentifier, nexoDeviceInfo,
                                                                            RoomLogController.NexoDeviceOperation.ESTABLISH_IO_CHARACTERISTICS,
                                                                            null);
        this.operationsExecutor.activeWait(nexoIdentifier.getTag(), this.operationsExecutor.getSingleTryPolicy(i == 0 ? connectTimeoutSeconds : i), (tag, z) ->
                                           performConnect(nexoIdentifier, tag, z),
                                           this.operationsExecutor.getTimeoutCheckCallback());
        this.operationsExecutor.resolveCurrentCommandResult(nexoIdentifier.getTag(), NexoConnectDeviceCommand::getBluetoothConnection,
                                                            NexoConnectDeviceCommand.class);
    }

    /**
     * Builds the plain tag for connection steps. When the name cannot be parsed, the TargetTag is
     * empty and the identifier stored for the MAC address is used instead.
     */
    TargetTag resolveTargetTag(BluetoothGatt bluetoothGatt) {
        String name = bluetoothGatt.getDevice().getName();
        NexoIdentifier parseBluetoothName = NexoBleDeviceParserProvider.getInstance().parseBluetoothName(name);
        TargetTag targetTag = new TargetTag(parseBluetoothName, null);
        if (targetTag.isEmpty()) {
            targetTag = new TargetTag(DeviceInfoController.getInstance(appContext).getSync().retrieveIdentifierFromMac(bluetoothGatt.getDevice().getAddress()));
        }
        return targetTag;
    }

    /**
     * The connection is fetched before the command is stored, so a missing connection throws
     * DEVICE_DISCONNECTED without replacing the command under the tag.
     */
    private void performConnect(NexoIdentifier nexoIdentifier, TargetTag targetTag, boolean z) throws NexoBleError {
        NexoBleDeviceConnection activeConnection = getActiveConnection(nexoIdentifier, true, true);
        NexoConnectDeviceCommand nexoConnectDeviceCommand = new NexoConnectDeviceCommand(nexoIdentifier);
        this.operationsExecutor.setCurrentCommand(targetTag, nexoConnectDeviceCommand);
        activeConnection.enableNotifications();
    }

    /**
     * Same lookup as resolveTargetTag but keeps str as the tag's second part, so callbacks can
     * find commands stored under tagged keys such as "TARGET_UPDATE_RSSI".
     */
    private TargetTag resolveTargetTagForCommand(BluetoothGatt bluetoothGatt, String str) {
        NexoIdentifier parseBluetoothName = NexoBleDeviceParserProvider.getInstance().parseBluetoothName(
                bluetoothGatt.getDevice().getName());
        TargetTag targetTag = new TargetTag(parseBluetoothName, str);
        if (targetTag.isEmpty()) {
            targetTag = new TargetTag(DeviceInfoController.getInstance(appContext).getSync().retrieveIdentifierFromMac(
                    bluetoothGatt.getDevice().getAddress()), str);
        }
        return targetTag;
    }

    /**
     * An event belongs to the identifier when the device's serial numbers match it or its MAC
     * address maps back to it. Callbacks use this to reject events from another device that
     * reached the same shared callback.
     */
    private boolean matchesGattDevice(NexoIdentifier nexoIdentifier, BluetoothGatt bluetoothGatt) {
        return NexoBleDeviceParserProvider.getInstance().matchSerialNumbers(nexoIdentifier, bluetoothGatt.getDevice())
                || nexoIdentifier.equals(DeviceInfoController.getInstance(appContext).getSync().retrieveIdentifierFromMac(bluetoothGatt.getDevice().getAddress()));
    }

    /**
     * Runs inside activeWait. The command is stored before connect is called, so a state change
     * reported during or after connect finds it under the tag.
     */
    private void startConnection(NexoIdentifier nexoIdentifier, String str, NexoDeviceInfo nexoDeviceInfo, TargetTag targetTag, boolean z) throws NexoBleError {
        NexoConnectDeviceCommand nexoConnectDeviceCommand = new NexoConnectDeviceCommand(nexoIdentifier);
        this.operationsExecutor.setCurrentCommand(targetTag, nexoConnectDeviceCommand);
        // With no address given, the MAC stored in the device info is used; when that is also
        // missing, NOT_FOUND is thrown.
        if (str == null) {
            str = ExpiringData.getValueSafely(nexoDeviceInfo.getMacAddress());
        }
        if (str == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND);
        }
        // EMS3000 devices get gen2Callback and every other type gets gen1Callback.
        NexoBleDeviceConnection connect = NexoBleDeviceConnection.connect(appContext, str,
                                                                          NexoBleManager.getInstance(appContext).assertBluetoothAdapter(),
                                                                          new GattCallbackSelector().selectCallback(nexoIdentifier));
        // Attached so connectDevice's result extractor can read it back from the command.
        nexoConnectDeviceCommand.setBluetoothConnection(connect);
        // The map entry replaces any earlier connection for this identifier, which is closed.
        NexoBleDeviceConnection previousConnection = connectionsByIdentifier.put(nexoIdentifier, connect);
        // The identity check keeps the connection just stored from being closed when put returns
        // that same object.
        if (previousConnection != null && previousConnection != connect) {
            previousConnection.close();
        }
    }

    /**
     * Passes false as the second ensureConnected flag, unlike the other steps. The connection is
     * attached to the command before it is stored, so connectionOf can read it after the wait.
     */
    private void performServiceDiscovery(NexoIdentifier nexoIdentifier, TargetTag targetTag, boolean z) throws NexoBleError {
        NexoConnectDeviceCommand nexoConnectDeviceCommand = new NexoConnectDeviceCommand(nexoIdentifier);
        NexoBleDeviceConnection activeConnection = getActiveConnection(nexoIdentifier, true, false);
        nexoConnectDeviceCommand.setBluetoothConnection(activeConnection);
        this.operationsExecutor.setCurrentCommand(targetTag, nexoConnectDeviceCommand);
        activeConnection.discoverServices();
    }

    private NexoBleDeviceConnection connectionOf(NexoConnectDeviceCommand nexoConnectDeviceCommand) throws NexoBleError {
        return prepareConnection(nexoConnectDeviceCommand.getBluetoothConnection());
    }

    private NexoBleDeviceConnection prepareConnection(NexoBleDeviceConnection nexoBleDeviceConnection) throws NexoBleError {
        nexoBleDeviceConnection.findCharacteristics();
        return nexoBleDeviceConnection;
    }

    /**
     * Common gate for operations on a stored link: no entry gives DEVICE_DISCONNECTED; otherwise
     * both flags go to ensureConnected before the connection is returned.
     */
    NexoBleDeviceConnection getActiveConnection(NexoIdentifier nexoIdentifier, boolean z, boolean z2) throws NexoBleError {
        NexoBleDeviceConnection nexoBleDeviceConnection = connectionsByIdentifier.get(nexoIdentifier);
        if (nexoBleDeviceConnection == null) {
            throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED);
        }
        nexoBleDeviceConnection.ensureConnected(z, z2);
        return nexoBleDeviceConnection;
    }

    public enum ControllerGeneration {
        GEN1,
        GEN2
    }

    /**
     * Only the EMS3000 type maps to the GEN2 callback.
     */
    private class GattCallbackSelector {
        ConnectionGattCallback selectCallback(NexoIdentifier nexoIdentifier) {
            if (nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
                return gen2Callback;
            }
            return gen1Callback;
        }
    }

    /**
     * Shared by all connections of one generation, so each event identifies its device from the
     * BluetoothGatt and finds the pending command by the tag derived from it.
     */
    private class ConnectionGattCallback extends BluetoothGattCallback {
        private ControllerGeneration generation;

        ConnectionGattCallback(ControllerGeneration controllerGeneration) {
            this.generation = controllerGeneration;
        }

        /**
         * Characteristic notifications are forwarded to the protocol manager of this callback's
         * generation; no command is touched here.
         */
        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            ProceduresManagerProvider.getProcedureManager(this.generation, appContext).getProtocolManager().onCharacteristicChanged(bluetoothGatt, bluetoothGattCharacteristic);
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int i) {
            // Write results are forwarded the same way, with status i passed along unchanged.
            ProceduresManagerProvider.getProcedureManager(this.generation, appContext).getProtocolManager().onCharacteristicWrite(bluetoothGatt, bluetoothGattCharacteristic, i);
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int i, int i2) {
            TargetTag resolveTargetTag = resolveTargetTag(bluetoothGatt);
            NexoCommand currentCommand = operationsExecutor.getCurrentCommand(resolveTargetTag);
            // Only a pending connect command is completed here. Without one, an OS-reported
            // disconnect (0) is handed to DeviceConnectionController for a full disconnect, and
            // other states are ignored.
            if (currentCommand instanceof NexoConnectDeviceCommand) {
                NexoIdentifier nexoIdentifier = ((NexoConnectDeviceCommand) currentCommand).getNexoIdentifier();
                RoomLogController.getInstance(appContext).requestLogDeviceConnectionStateChangedByOs(bluetoothGatt.getDevice(), i, i2, nexoIdentifier);
                if (!matchesGattDevice(nexoIdentifier, bluetoothGatt)) {
                    currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                    currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                    // A mismatch is released under the tag derived from the GATT device; the paths
                    // below release under the command's own identifier tag.
                    operationsExecutor.releaseActiveWaitFully(resolveTargetTag);
                } else if (i2 == 2 || i2 == 0) {
                    if (i2 == 2) {
                        // The state becomes CONNECTING rather than CONNECTED, because discovery
                        // and notification setup still follow.
                        DeviceInfoController.getInstance(appContext).getSync().updateDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
                        currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);
                    } else {
                        DeviceInfoController.getInstance(appContext).getSync().updateDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
                        currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                        currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED_STATE_FROM_OS));
                    }
                    operationsExecutor.releaseActiveWaitFully(nexoIdentifier.getTag());
                }
            } else if (i2 == 0) {
                // The identifier may be null when neither name nor MAC is known; the event is
                // still logged, but no disconnect is requested.
                NexoIdentifier resolveIdentifier = resolveIdentifier(bluetoothGatt);
                RoomLogController.getInstance(appContext).requestLogDeviceConnectionStateChangedByOs(bluetoothGatt.getDevice(), i, i2, resolveIdentifier);
                if (resolveIdentifier != null) {
                    DeviceConnectionController.getInstance(appContext).requestDisconnectDevice(resolveIdentifier, RoomLogController.OperationCause.OS_REPORTED_DISCONNECTED_STATE);
                }
            }
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor bluetoothGattDescriptor, int i) {
            TargetTag resolveTargetTag = resolveTargetTag(bluetoothGatt);
            NexoCommand currentCommand = operationsExecutor.getCurrentCommand(resolveTargetTag);
            if (currentCommand instanceof NexoConnectDeviceCommand) {
                // Status 0 is BluetoothGatt.GATT_SUCCESS; any other status fails the command with
                // DEVICE_DISCONNECTED.
                if (i == 0) {
                    NexoIdentifier nexoIdentifier = ((NexoConnectDeviceCommand) currentCommand).getNexoIdentifier();
                    NexoBleDeviceConnection nexoBleDeviceConnection = connectionsByIdentifier.get(nexoIdentifier);
                    // Success needs all three: a stored connection, a matching device, and a
                    // descriptor UUID the connection recognizes. If any one is missing, the result
                    // is NOT_FOUND.
                    if (nexoBleDeviceConnection == null || !matchesGattDevice(nexoIdentifier, bluetoothGatt) || !nexoBleDeviceConnection.hasDescriptorUuid(bluetoothGattDescriptor.getUuid())) {
                        currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                        currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                        operationsExecutor.releaseActiveWaitFully(resolveTargetTag);
                        return;
                    }
                    DeviceInfoController.getInstance(appContext).getSync().updateDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTED);
                    currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);
                    operationsExecutor.releaseActiveWaitFully(nexoIdentifier.getTag());
                    return;
                }
                currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED));
                operationsExecutor.releaseActiveWaitFully(resolveTargetTag);
            }
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onReadRemoteRssi(BluetoothGatt bluetoothGatt, int i, int i2) {
            // Looks under the "TARGET_UPDATE_RSSI" tag used by updateRSSI. Here i is the RSSI
            // value and i2 the status, which is not checked.
            TargetTag resolveTargetTagForCommand = resolveTargetTagForCommand(bluetoothGatt, "TARGET_UPDATE_RSSI");
            NexoCommand currentCommand = operationsExecutor.getCurrentCommand(resolveTargetTagForCommand);
            if (currentCommand instanceof NexoRSSICommand) {
                NexoRSSICommand nexoRSSICommand = (NexoRSSICommand) currentCommand;
                NexoIdentifier nexoIdentifier = nexoRSSICommand.getNexoIdentifier();
                if (matchesGattDevice(nexoIdentifier, bluetoothGatt)) {
                    // The reading is passed to device info and the location controller before the
                    // waiting caller is released.
                    DeviceInfoController.getInstance(appContext).requestUpdateRssi(nexoIdentifier, i);
                    LocationControllerProvider.getInstance(appContext).requestAppendRSSIEvent(nexoIdentifier, i);
                    nexoRSSICommand.setRssi(i);
                    currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);
                    operationsExecutor.releaseActiveWaitFully(nexoIdentifier.getTag("TARGET_UPDATE_RSSI"));
                    return;
                }
                currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                operationsExecutor.releaseActiveWaitFully(resolveTargetTagForCommand);
            }
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int i) {
            TargetTag resolveTargetTag = resolveTargetTag(bluetoothGatt);
            NexoCommand currentCommand = operationsExecutor.getCurrentCommand(resolveTargetTag);
            if (currentCommand instanceof NexoConnectDeviceCommand) {
                NexoIdentifier nexoIdentifier = ((NexoConnectDeviceCommand) currentCommand).getNexoIdentifier();
                if (matchesGattDevice(nexoIdentifier, bluetoothGatt)) {
                    // A non-zero status fails the command with DEVICE_DISCONNECTED. It is released
                    // under the identifier tag, since the device did match.
                    if (i != 0) {
                        currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                        currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED));
                        operationsExecutor.releaseActiveWaitFully(nexoIdentifier.getTag());
                        return;
                    }
                    // Stays CONNECTING; CONNECTED is set only after a successful descriptor write.
                    DeviceInfoController.getInstance(appContext).getSync().updateDeviceState(nexoIdentifier, NexoDeviceInfo.NexoDeviceState.CONNECTING);
                    currentCommand.setState(NexoCommand.NexoCommandState.SUCCESS);
                    operationsExecutor.releaseActiveWaitFully(nexoIdentifier.getTag());
                    return;
                }
                currentCommand.setState(NexoCommand.NexoCommandState.ERROR);
                currentCommand.setError(new NexoBleError(NexoBleError.NexoBleErrorType.NOT_FOUND));
                operationsExecutor.releaseActiveWaitFully(resolveTargetTag);
            }
        }
    }
}
