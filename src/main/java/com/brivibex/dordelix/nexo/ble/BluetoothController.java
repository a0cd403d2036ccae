/*
 * Starts Bluetooth connect and recovery jobs on the shared request executor and reports their
 * outcome through request objects that callers track by id. Each public method creates or reuses a
 * request, hands the work to a background task and returns the id at once, so results arrive only
 * through the later commit calls. Recovery first asks every active device to disconnect, then may
 * turn WiFi off, and then switches the adapter off and on, committing progress in steps out of
 * three. Any NexoBleError becomes a request error through NexoBleErrorHandler.
 */
package com.brivibex.dordelix.nexo.ble;

import android.content.Context;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.utils.WiFiUtils;

public class BluetoothController extends BasicController {

    private static BluetoothController instance;

    private BluetoothController(Context context) {
        super(context);
    }

    /**
     * Creates one shared instance on first call; the context passed on any later call is ignored.
     */
    public static BluetoothController getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothController(context);
        }
        return instance;
    }

    /**
     * Returns before the adapter is switched; the step timeout is read here on the calling thread
     * and captured by the background task.
     */
    public int requestBluetoothConnect() {
        Requests.BluetoothConnectRequest request = RequestManager.getInstance().createRequest(Requests.BluetoothConnectRequest.class);
        int timeout = getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS);
        RequestManager.getInstance().getRequestExecutor().execute(() -> {
                switchBluetoothAndCommit(timeout, request);
        });
        return request.getRequestId();
    }

    /**
     * Reuses a recovery already in flight by re-checking its status and returning its id; the
     * withWiFi flag of this call is then not applied.
     */
    public int requestBluetoothRecovery(boolean withWiFi) {
        Requests.BluetoothRecoveryRequest activeRequest = (Requests.BluetoothRecoveryRequest) RequestManager.getInstance().getActiveRequest(Requests.BluetoothRecoveryRequest.class);
        if (activeRequest != null) {
            RequestManager.getInstance().checkRequestStatus(activeRequest.getRequestId());
            return activeRequest.getRequestId();
        }

        Requests.BluetoothRecoveryRequest request = RequestManager.getInstance().createRequest(Requests.BluetoothRecoveryRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(() -> runBluetoothRecovery(request, withWiFi));
        return request.getRequestId();
    }

    private void runBluetoothRecovery(Requests.BluetoothRecoveryRequest request, boolean withWiFi) {
        for (NexoDeviceInfo deviceInfo : DeviceInfoController.getInstance(this.getContext()).getSync().retrieveActiveDevices()) {
            DeviceConnectionController.getInstance(this.getContext()).requestDisconnectDevice(deviceInfo.getNexoIdentifier(), RoomLogController.OperationCause.BLUETOOTH_RECOVERY_LEFTOVERS_CLEARING);
        }
        // Progress 0 of 3 marks the end of the step that clears leftover device connections.
        commitRequestLoading(request, 0, 3);

        int timeout = getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS);
        try {
            if (withWiFi) {
                WiFiUtils.turnOffWiFi(timeout, getContext());
            }
            commitRequestLoading(request, 1, 3);

            // Off and then on, in this order, restarts the adapter; each switchBluetooth call
            // blocks up to the step timeout and returns at once if the adapter is already in the
            // requested state.
            NexoBleManager.getInstance(getContext()).switchBluetooth(timeout, false);
            commitRequestLoading(request, 2, 3);

            NexoBleManager.getInstance(getContext()).switchBluetooth(timeout, true);
            commitRequestSuccess(request, 3, 3);
        } catch (NexoBleError error) {
            // An error at any step skips the remaining steps, so progress stays at the last
            // committed step.
            commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), null, error));
        }
    }

    private void switchBluetoothAndCommit(int stepTimeout, Requests.BluetoothConnectRequest request) {
        try {
            NexoBleManager.getInstance(getContext()).switchBluetooth(stepTimeout, true);
            // Unlike recovery, connect success carries no progress values.
            commitRequestSuccess(request, null, null);
        } catch (NexoBleError bleError) {
            commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), null, bleError));
        }
    }
}
