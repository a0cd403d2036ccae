/*
 * Manages Bluetooth LE connections to controllers, from the first scan through reading device
 * data, and keeps them alive afterwards. Public request methods create a request through
 * RequestManager and return its id at once. The actual work is queued on a single-thread
 * connection executor, which runs the staged sequence in the inner sync class and reports progress
 * and the result through the request. After a successful connect, keep-alive checks and RSSI
 * refreshes are timed on a scheduled executor and keep rescheduling themselves while the stored
 * device state stays CONNECTED. Disconnects schedule an abort on the request executor and queue
 * the disconnect itself on the connection executor. Shared state covers the request id maps, the
 * auto-commissioning settings and the simple-mode flag.
 */
package com.brivibex.dordelix.nexo.device;

import android.content.Context;
import android.text.TextUtils;

import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.cloud.RolesHelper;
import com.brivibex.dordelix.commissioning.CommissioningController;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.BuildConfig;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.log.RoomLogController.OperationCause;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.commissioning.AssetData;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.device.ConnectionAttemptRecord;
import com.brivibex.dordelix.model.device.DeviceConnectionProgress;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoDeviceState;
import com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.repair.RepairAlarm;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.ble.NexoBleManager;
import com.brivibex.dordelix.nexo.device.common.DeviceCommonOperations;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.procedure.NexoControllerConfiguration;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.progress.ExecutionProgressExtendedListener;
import com.brivibex.dordelix.nexo.progress.ExecutionProgressListener;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.nexo.scanner.NexoBleDeviceScanner;
import com.brivibex.dordelix.ownership.OwnershipController;
import com.brivibex.dordelix.ownership.OwnershipController.OwnershipInfo;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestError.RequestErrorType;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.service.DeviceServiceController;
import com.brivibex.dordelix.service.RepairToolsController;
import com.brivibex.dordelix.utils.ArraysHelper;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.ObjectHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. The methods outside the inner class queue work on executors and return
 * at once; the blocking steps are delegated to the single DeviceConnectionControllerSync instance
 * held in sync.
 */
public class DeviceConnectionController extends BasicController {

    /**
     * Holds the blocking steps. They sleep, wait on BLE operations with timeouts in seconds and
     * call the sync APIs of other controllers, so within this class they run on the connection,
     * request or device executors rather than on the caller's thread.
     */
    public class DeviceConnectionControllerSync {

        // resolves the configuration of a downloaded parameter from its own configuration
        private void byPassConfigurationResolve(NexoParameter parameter, Integer parameterId) {
            // Passed as the resolver callback to getNexoParameters in
            // updateEnvironmentTemperatures. Each downloaded parameter is resolved against the
            // configuration it already carries, whatever parameter id is passed alongside it.
            parameter.resolveConfiguration(parameter.getConfiguration());
        }

        /**
         * Used both when another device takes over the link (disconnectOtherDevices) and for
         * explicit disconnect requests (disconnectDeviceState). previousDeviceState may be null;
         * it is handed unchanged to the connection manager together with the cause.
         */
        void disconnectDevice2(NexoIdentifier nexoIdentifier, NexoDeviceState previousDeviceState,
                               OperationCause operationCause) {

            NexoBleDeviceConnectionManager.getInstance(getContext()).disconnectDevice(nexoIdentifier,
                previousDeviceState, operationCause);

            // The disconnected event is posted only after the connection manager call has
            // returned. It is posted whatever state the device was in before.
            RequestManager.getInstance().postEvent(Event.createDeviceDisconnectedEvent(nexoIdentifier));
        }

        /**
         * Returns null when the authenticated user's roles lack repair-tools access. Otherwise it
         * returns the alarms computed from the configuration that syncDeviceConfiguration has
         * already read, so for EMS3000 devices the alarms come from that same configuration read.
         */
        private List<RepairAlarm> fetchRepairAlarms(NexoIdentifier nexoIdentifier,
                                                    NexoControllerConfiguration nexoControllerConfiguration) {

            List<RepairAlarm> repairAlarms = null;

            if (RolesHelper.canAccessRepairTools(CredentialsController.getInstance(getContext()).getSync()
                .getAuthenticatedUser().getUserRoles())) {
                repairAlarms = RepairToolsController.getInstance(getContext()).getSync()
                    .refreshAlarms(nexoIdentifier, nexoControllerConfiguration);
            }

            return repairAlarms;
        }

        /**
         * Same role gate as fetchRepairAlarms, but RepairToolsController reads the alarms by
         * identifier only and may throw NexoBleError. connectDevice calls it only for non-EMS3000
         * devices that are already marked commissioned.
         */
        private List<RepairAlarm> refreshRepairAlarms(NexoIdentifier nexoIdentifier) throws NexoBleError {
            List<RepairAlarm> repairAlarms = null;

            if (RolesHelper.canAccessRepairTools(CredentialsController.getInstance(getContext()).getSync()
                .getAuthenticatedUser().getUserRoles())) {
                repairAlarms = RepairToolsController.getInstance(getContext()).getSync()
                    .refreshAlarms(nexoIdentifier);
            }

            return repairAlarms;
        }

        /**
         * Reconciles three sources for one controller: the asset data read from the controller,
         * the ownership answer for the user's customer, and the local device record. Every path
         * that denies access first clears the local asset id and then throws UNAUTHORIZED_ACCESS.
         * connectDevice's catch turns that error into a request error through NexoBleErrorHandler.
         */
        private void applyCommissioningState(NexoIdentifier nexoIdentifier) throws NexoBleError, RequestError {

            // obtain owner information
            int authenticatedUserCustomerId = CredentialsController.getInstance(getContext()).getSync().
                getAuthenticatedUser().getCustomerId();

            // Both lookups are made before any branch is chosen. The bricked-controller branch
            // uses only the asset data and never reads ownershipInfo.
            AssetData assetData = CommissioningController.getInstance(getContext()).getSync().
                getAssetData(nexoIdentifier);

            // ownershipInfo.getStatus() is compared with OWNERSHIP_DENIED and OWNERSHIP_CONFIRMED
            // below. Any other status takes the paths meant for unconfirmed ownership.
            OwnershipInfo ownershipInfo = OwnershipController.getInstance(getContext()).getSync().
                getOwnershipInfo(authenticatedUserCustomerId, nexoIdentifier);

            // handle bricked controllers holding an asset of another customer
            if (nexoIdentifier.isBricked()
                && (authenticatedUserCustomerId != assetData.getCustomerId())
                && !TextUtils.isEmpty(assetData.getAssetId())
                && ((ArraysHelper.containsInt(BuildConfig.SIGMA_CUSTOMER_ID_ARRAY, authenticatedUserCustomerId))
                    || (ArraysHelper.containsInt(BuildConfig.DANONE_CUSTOMER_ID_ARRAY, authenticatedUserCustomerId))
                    || (ArraysHelper.containsInt(BuildConfig.ANDINA_CHILE_CUSTOMER_ID_ARRAY, authenticatedUserCustomerId)))) {

                // check if the controller may be taken over by the user's customer
                boolean owned = false;

                // Reached only for a bricked controller that holds a non-empty asset id of a
                // customer other than the user's, when the user's customer id is in one of the
                // three BuildConfig arrays. For the last of those arrays takeover is granted at
                // once, without reading any parameter from the controller.
                if (ArraysHelper.containsInt(BuildConfig.ANDINA_CHILE_CUSTOMER_ID_ARRAY, authenticatedUserCustomerId)) {
                    owned = true;
                } else {
                    // Parameters 39, 13 and 14 are read one at a time over BLE. Each read may
                    // return null, and then owned stays false.
                    NexoParameter scuNexoParam = DeviceDataController.getInstance(getContext()).getSync().
                        downloadSingleParameter(nexoIdentifier, 39);

                    NexoParameter sdoNexoParam = DeviceDataController.getInstance(getContext()).getSync().
                        downloadSingleParameter(nexoIdentifier, 13);

                    NexoParameter snoNexoParam = DeviceDataController.getInstance(getContext()).getSync().
                        downloadSingleParameter(nexoIdentifier, 14);

                    // All three values must be present. If any read returned null, owned stays
                    // false and the takeover is refused further down.
                    if ((scuNexoParam != null) && (sdoNexoParam != null) && (snoNexoParam != null)) {
                        if (ArraysHelper.containsInt(BuildConfig.SIGMA_CUSTOMER_ID_ARRAY, authenticatedUserCustomerId)) {
                            // For the first customer array: parameter 39 must be 0, and parameters
                            // 14 and 13 must not be 70 and 40 together. Example: 39=0, 14=70,
                            // 13=41 gives owned; 39=0, 14=70, 13=40 gives not owned. An id present
                            // in both arrays only gets this test, because the next one is an
                            // else-if.
                            owned = (scuNexoParam.getValue() == 0)
                                && ((snoNexoParam.getValue() != 70) || (sdoNexoParam.getValue() != 40));
                        } else if (ArraysHelper.containsInt(BuildConfig.DANONE_CUSTOMER_ID_ARRAY, authenticatedUserCustomerId)) {
                            // For the second customer array the rule is the opposite pattern:
                            // parameter 39 must be 1, 14 must be 70 and 13 must be 40, all
                            // exactly.
                            owned = (scuNexoParam.getValue() == 1)
                                && (snoNexoParam.getValue() == 70) && (sdoNexoParam.getValue() == 40);
                        }
                    }
                }

                // Refusal clears the local asset id before throwing, so the record no longer
                // carries the other customer's asset.
                if (!owned) {
                    // remove asset info
                    DeviceInfoController.getInstance(getContext()).getSync().resetAssetId(nexoIdentifier);

                    throw new NexoBleError(NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS);
                }

                // The new asset id is the resource prefix plus
                // UUID.randomUUID().toString().substring(16), which is the last 20 characters of
                // the 36-character UUID text. Example: 123e4567-e89b-12d3-a456-426614174000 yields
                // d3-a456-426614174000. This branch changes only the local record and skips the
                // node-state update and location notification at the end of the other branch.
                String assetId = getResources().getString(R.string.CONFIG_AUTO_COMMISSIONING_PREFIX_FOR_BRICKED_CONTROLLERS) +
                    UUID.randomUUID().toString().substring(16);

                // mark parameter as "not commissioned"
                DeviceInfoController.getInstance(getContext()).getSync().updateCommissioningType(nexoIdentifier, CommissioningType.DECOMMISSIONED);

                // update id of asset assigned to user
                DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(nexoIdentifier, assetId);

                // update id of asset owner's customer
                DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoIdentifier, authenticatedUserCustomerId);

            } else {

                // An explicit denial from the ownership lookup ends the connection with
                // UNAUTHORIZED_ACCESS, whatever asset data the controller holds.
                if (ownershipInfo.getStatus() == OwnershipInfo.Status.OWNERSHIP_DENIED) {
                    // remove asset info
                    DeviceInfoController.getInstance(getContext()).getSync().resetAssetId(nexoIdentifier);

                    throw new NexoBleError(NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS);
                }

                // The controller reports no asset id. The local type is set to DECOMMISSIONED
                // first, and then one of three sources fills in the owner: the confirmed
                // ownership, auto-commissioning, or the customer id stored in the controller.
                if (TextUtils.isEmpty(assetData.getAssetId())) {
                    // mark parameter as "not commissioned"
                    DeviceInfoController.getInstance(getContext()).getSync().updateCommissioningType(nexoIdentifier, CommissioningType.DECOMMISSIONED);

                    // On confirmed ownership, only the local record takes the asset id and the
                    // user's customer id; nothing is written to the controller in this case.
                    if (ownershipInfo.getStatus() == OwnershipInfo.Status.OWNERSHIP_CONFIRMED) {
                        // apply obtained asset id
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(nexoIdentifier, ownershipInfo.getAssetId());

                        // apply obtained customer id
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoIdentifier, authenticatedUserCustomerId);
                    } else {
                        // Auto-commissioning needs a non-null prefix. A null type list allows
                        // every type; otherwise the device type must be in the list. Example:
                        // prefix set and list [EMS3000], with a device of another type, falls
                        // through to the else branch.
                        if ((autoCommissioningPrefix != null) && ((autoCommissioningRestrictedTypes == null) ||
                            (autoCommissioningRestrictedTypes.contains(nexoIdentifier.getNexoType())))) {
                            // device has not been commissioned yet
                            String assetId = autoCommissioningPrefix + UUID.randomUUID().toString().substring(16);

                            // Writes a generated auto-commissioning configuration to the
                            // controller as FULL_OEM_COMMISSIONED, with an asset id built the same
                            // way as in the bricked case but with the configured prefix.
                            CommissioningController.getInstance(getContext()).getSync().commissionController(
                                OwnershipController.getInstance(getContext()).generateAutoCommissioningConfig(nexoIdentifier, assetId),
                                CommissioningType.FULL_OEM_COMMISSIONED, false, null);
                        } else {
                            // apply customer id stored in the controller
                            DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoIdentifier, assetData.getCustomerId());

                            // The else path updates only the owner id, so listeners are told about
                            // the change explicitly here.
                            DeviceInfoController.getInstance(getContext()).getSync().notifyDeviceInfoChanged();
                        }
                    }
                } else {
                    // check if assets match
                    if ((ownershipInfo.getStatus() == OwnershipInfo.Status.OWNERSHIP_CONFIRMED) &&
                        (!TextUtils.equals(assetData.getAssetId(), ownershipInfo.getAssetId()) ||
                            (assetData.getCustomerId() != authenticatedUserCustomerId))) {
                        // set information about ownership taken from main server
                        CommissioningController.getInstance(getContext()).getSync().commissionRawOnly(
                            nexoIdentifier, ownershipInfo.getAssetId(), authenticatedUserCustomerId, CommissioningType.IN_STORE_COMMISSIONED);

                        // update preserved data in DB
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(nexoIdentifier, ownershipInfo.getAssetId());
                        // Confirmed ownership wins whenever the controller's asset id or customer
                        // id differs from it. The controller is rewritten with commissionRawOnly
                        // first, and the local record then gets the same asset id, customer and
                        // IN_STORE_COMMISSIONED type, so both sides agree.
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoIdentifier, authenticatedUserCustomerId);
                        // Written last, after asset id and owner id, so the record ends as
                        // IN_STORE_COMMISSIONED to match what was written to the controller.
                        DeviceInfoController.getInstance(getContext()).getSync().updateCommissioningType(
                            nexoIdentifier, CommissioningType.IN_STORE_COMMISSIONED);
                    } else {
                        // Customer id 0 on the controller always passes this check, and so does
                        // the user's own customer. Any other customer must be accepted by
                        // CredentialsController.isCustomerAllowed, or access is refused after the
                        // local asset id is cleared.
                        if ((assetData.getCustomerId() != 0) && (assetData.getCustomerId() != authenticatedUserCustomerId) &&
                            !CredentialsController.getInstance(getContext()).
                                getSync().isCustomerAllowed(assetData.getCustomerId())) {
                            DeviceInfoController.getInstance(getContext()).getSync().resetAssetId(nexoIdentifier);

                            throw new NexoBleError(NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS);
                        }

                        // Customer ids stored in the old OEM encoding are re-encoded on the
                        // controller before the controller's values are copied into the local
                        // record.
                        if (assetData.isCustomerIdInOldOemFormat()) {
                            CommissioningController.getInstance(getContext()).getSync().updateOemCustomerIdEncoding(nexoIdentifier, assetData);
                        }

                        // apply which was obtained from controller
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetData(nexoIdentifier, assetData.getAssetId(), assetData.getCommissioningTypeMarker());
                        // The local owner id takes the customer id read from the controller, which
                        // may be 0 when the controller holds none.
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoIdentifier, assetData.getCustomerId());

                        DeviceInfoController.getInstance(getContext()).getSync().notifyDeviceInfoChanged();
                    }
                }

                // apply information about node state
                DeviceInfoController.getInstance(getContext()).getSync().updateNexoNodeState(nexoIdentifier,
                    CommissioningController.getInstance(getContext()).getSync().getNodeState(nexoIdentifier));

                // reflect device commissioning state changes
                LocationControllerProvider.getInstance(getContext()).notifyDevicesCommissioningStateChanged();
            }
        }

        /**
         * Runs the staged connect sequence and returns the stored device info. With a request,
         * progress, success and errors are committed to it, and null is returned on failure.
         * Without a request (as in establishConnectionForRequest), progress goes to the listener
         * and failures are rethrown. Between stages reportConnectionProgress throws
         * PROCEDURE_CANCELLED once the request is no longer active, and this is how the sequence
         * stops when it is cancelled.
         */
        public NexoDeviceInfo connectDevice(NexoIdentifier nexoIdentifier,
                                            Requests.ConnectDeviceRequest connectDeviceRequest, ExecutionProgressListener progressListener,
                                            boolean lightState, boolean buzzerState) throws NexoBleError, RequestError {

            // close old connections of other devices
            disconnectOtherDevices(nexoIdentifier);

            // The fast path below applies only to devices already in the local store; unknown
            // devices always go through the full sequence.
            if (DeviceInfoController.getInstance(getContext()).getSync().containsDevice(nexoIdentifier)) {

                NexoDeviceState deviceState =
                    DeviceInfoController.getInstance(getContext()).getSync().getDeviceState(nexoIdentifier);
                // CONNECTED, AUTO_COMMISSIONING and SYNCING all count as already connected. In
                // these states the relays are asked to turn off and signaling is cleared. The
                // light and buzzer flags are ignored, no stage runs, and keep-alive and RSSI
                // polling are not rescheduled.
                if ((deviceState != null)) {
                    switch (deviceState) {
                        case CONNECTED:
                        case AUTO_COMMISSIONING:
                        case SYNCING:
                            // device is already connected - switch relay outputs off and report it
                            DeviceServiceController.getInstance(getContext()).requestSetRelayLight(nexoIdentifier, false);
                            DeviceServiceController.getInstance(getContext()).requestSetRelayBuzzer(nexoIdentifier, false);

                            DeviceInfoController.getInstance(getContext()).getSync().updateSignalingState(nexoIdentifier, false);

                            NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext()).getSync().
                                retrieveNexoDeviceInfo(nexoIdentifier);
                            // Null when called for an internal reconnect, in which case only the
                            // return value carries the result.
                            if (connectDeviceRequest != null) {
                                commitRequestSuccess(connectDeviceRequest, null, deviceInfo);
                            }
                            return deviceInfo;
                        // Any other state, including CONNECTING and DISCONNECTED, falls through to
                        // the full sequence below.
                        default:
                            break;
                    }
                }
            }

            // create new record for monitoring details
            ConnectionAttemptRecord connectionAttemptRecord = new ConnectionAttemptRecord(nexoIdentifier);

            // total number of stages in connection process
            int connectStagesCount = (nexoIdentifier.getNexoType() == NexoType.EMS3000)
                ? (simpleConnectionModeEnabled ? 6 : 7) : (simpleConnectionModeEnabled ? 6: 11);

            // obtain timeouts of the connection stages
            final int bluetoothRecoveryRequestTimeoutSeconds =
                getResources().getInteger(R.integer.BT_RECOVERY_STEP_TIMEOUT_SECONDS);
            // The stage timeouts are read from integer resources in seconds. They are used both as
            // the timeouts of the BLE calls and as the expected duration reported in each progress
            // entry.
            final int findDeviceRequestTimeoutSeconds =
                getResources().getInteger(R.integer.BLE_FIND_DEVICE_TIMEOUT);
            final int establishConnectionRequestTimeoutSeconds =
                getResources().getInteger(R.integer.BLE_CONNECTION_TIMEOUT_SECONDS);
            final int discoverServicesRequestTimeoutSeconds =
                getResources().getInteger(R.integer.BLE_DISCOVER_SERVICES_TIMEOUT_SECONDS);
            final int procedureBaseRequestTimeoutSeconds =
                getResources().getInteger(R.integer.BLE_PROCEDURE_BASE_TIMEOUT_SECONDS);
            final int procedureShortRequestTimeoutSeconds =
                getResources().getInteger(R.integer.BLE_PROCEDURE_SHORT_TIMEOUT_SECONDS);

            // Every stage from here to the scheduling of keep-alive is inside one try, so any
            // NexoBleError or RequestError from any stage lands in the single catch. That catch
            // closes the connection and marks the device DISCONNECTED.
            try {
                // close previous connection of this device
                NexoBleDeviceConnectionManager.getInstance(getContext()).closeActiveConnection(nexoIdentifier);

                // CONNECTING is set before Bluetooth recovery and set again before opening the
                // link, because recoverBluetooth can mark every active device DISCONNECTED in
                // between.
                DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoIdentifier, NexoDeviceState.CONNECTING);

                // obtain device signal and previous connection attempts data
                int temperaturesSignalLevel =
                    DeviceInfoController.getInstance(getContext()).getSync().retrieveRssi(nexoIdentifier);

                // The flag holds hasRecentFailures(nexoIdentifier, 3) and is passed to every
                // DeviceConnectionProgress as its fourth argument; the stored RSSI read just above
                // is used only by the next flag.
                boolean temperaturesContainsNullValues = DeviceInfoController.getInstance(getContext()).
                    getSync().hasRecentFailures(nexoIdentifier, 3);

                // True when rssiToSingalLevel of the stored RSSI is at most 2 and
                // hasRecentIssues(nexoIdentifier, 3) holds. The value is reported as the last
                // DeviceConnectionProgress argument.
                boolean btPairedButNotConnected = (NexoDeviceInfo.rssiToSingalLevel(temperaturesSignalLevel) <= 2)
                    && (DeviceInfoController.getInstance(getContext()).getSync().hasRecentIssues(
                    nexoIdentifier, 3));

                // Stage 0 reports twice the recovery timeout because recoverBluetooth can call
                // switchBluetooth twice, off and then on, each with that timeout. Example: a 10 s
                // resource gives 20 s.
                final int bluetoothRecoveryRequestTimeoutMultiplier = 2;
                reportConnectionProgress(connectDeviceRequest, progressListener,
                    bluetoothRecoveryRequestTimeoutSeconds * bluetoothRecoveryRequestTimeoutMultiplier,
                    0, connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);

                // reset bluetooth interface if needed
                getSync().recoverBluetooth(nexoIdentifier, bluetoothRecoveryRequestTimeoutSeconds);

                // find device and its MAC address if needed
                reportConnectionProgress(connectDeviceRequest, progressListener, findDeviceRequestTimeoutSeconds, 1,
                    connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                // The scan runs only when the MAC address is unknown or the connection history
                // calls for it; otherwise the stored MAC is reused.
                getSync().refreshDeviceScan(nexoIdentifier, findDeviceRequestTimeoutSeconds);

                // set connection state before opening connection
                DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoIdentifier, NexoDeviceState.CONNECTING);

                // The signaling state is marked as soon as either output is requested, although
                // the relays themselves are switched on only at the end of the full (non-simple)
                // sequence.
                DeviceInfoController.getInstance(getContext()).getSync().updateSignalingState(nexoIdentifier, buzzerState || lightState);

                // connect to device
                reportConnectionProgress(connectDeviceRequest, progressListener, establishConnectionRequestTimeoutSeconds, 2,
                    connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                // The establish timeout is split evenly across the retries inside
                // connectWithRetries. A cancelled request surfaces there as PROCEDURE_CANCELLED.
                getSync().connectWithRetries(connectDeviceRequest, nexoIdentifier, establishConnectionRequestTimeoutSeconds);

                // discover services
                reportConnectionProgress(connectDeviceRequest, progressListener, discoverServicesRequestTimeoutSeconds, 3,
                    connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);

                // Services must be discovered before the IO characteristics can be set up in the
                // next stage.
                getSync().discoverServices(nexoIdentifier, discoverServicesRequestTimeoutSeconds);

                // EMS3000 sets up IO at once with no explicit timeout. Other types wait first and
                // then set up with half of the doubled short timeout.
                if (nexoIdentifier.getNexoType() == NexoType.EMS3000) {
                    // establish IO characteristics of device
                    reportConnectionProgress(connectDeviceRequest, progressListener, procedureShortRequestTimeoutSeconds, 4,
                        connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                    getSync().establishIoCharacteristics2(nexoIdentifier);
                } else {
                    // establish IO characteristics of device
                    final int procedureShortRequestTimeoutMultiplier = 2;
                    // Reports the doubled short timeout because establishIoAfterDelay sleeps half
                    // of it and then gives the IO setup the other half. Example: a short timeout
                    // of 5 s gives 10 s, split into a 5 s sleep and a 5 s setup.
                    reportConnectionProgress(connectDeviceRequest, progressListener,
                        procedureShortRequestTimeoutSeconds * procedureShortRequestTimeoutMultiplier, 4,
                        connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                    getSync().establishIoAfterDelay(nexoIdentifier, procedureShortRequestTimeoutSeconds * procedureShortRequestTimeoutMultiplier);
                }

                // update RSSI value
                reportConnectionProgress(connectDeviceRequest, progressListener, procedureBaseRequestTimeoutSeconds, 5,
                    connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                // The RSSI is refreshed once here; after success scheduleRssiUpdate keeps
                // refreshing it on a timer.
                getSync().updateRssi(nexoIdentifier);

                // Starts as an empty list so that simple mode commits an empty list. The alarm
                // helpers below may replace it with null when the user lacks repair-tools access.
                List<RepairAlarm> repairAlarms = new ArrayList<>();

                // Simple mode stops after stage 5. It skips firmware, period, commissioning
                // checks, temperatures, alarms and the relay requests, so the light and buzzer
                // flags then only affect the stored signaling state.
                if (!simpleConnectionModeEnabled) {
                    if (nexoIdentifier.getNexoType() == NexoType.EMS3000) {
                        // read device configuration and repair alarms
                        reportConnectionProgress(connectDeviceRequest, progressListener, procedureBaseRequestTimeoutSeconds, 6,
                            connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                        // One configuration read supplies firmware, asset id, period, temperatures
                        // and repair alarms for EMS3000, which is why that type needs fewer
                        // stages.
                        repairAlarms = getSync().syncDeviceConfiguration(nexoIdentifier);

                    } else {
                        // read firmware version
                        reportConnectionProgress(connectDeviceRequest, progressListener, 2 * procedureBaseRequestTimeoutSeconds, 6,
                            connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                        // The firmware stage reports twice the base timeout.
                        getSync().updateFirmwareVersion2(nexoIdentifier);
                    }

                    // Stage numbers for the full mode of other types: 0 recovery, 1 scan, 2
                    // connect, 3 discover, 4 IO, 5 RSSI, 6 firmware, 7 period, 8 commissioning, 9
                    // temperatures, 10 alarms, so 11 stages. EMS3000 ends at 6 (7 stages), and
                    // simple mode ends at 5 (6 stages). Example: stage 8 of 11 reports 8/11 ≈
                    // 0.727 to 9/11 ≈ 0.818.
                    int currentStage = 7;

                    if (nexoIdentifier.getNexoType() != NexoType.EMS3000) {
                        // read device period
                        reportConnectionProgress(connectDeviceRequest, progressListener,
                            procedureBaseRequestTimeoutSeconds, currentStage, connectStagesCount,
                            temperaturesContainsNullValues, btPairedButNotConnected);
                        // Reading the period here also stores it for this type; EMS3000 got its
                        // period from the configuration read.
                        DeviceCommonOperations.getInstance(getContext(), nexoIdentifier).retrieveDevicePeriod();
                        currentStage++;
                    }

                    // Only the progress report is type-specific; applyCommissioningState runs for
                    // every type in full mode, and EMS3000 reaches it without a progress entry.
                    if (nexoIdentifier.getNexoType() != NexoType.EMS3000) {
                        // apply commissioning state of the device
                        reportConnectionProgress(connectDeviceRequest, progressListener, procedureBaseRequestTimeoutSeconds,
                            currentStage, connectStagesCount, temperaturesContainsNullValues, btPairedButNotConnected);
                        currentStage++;
                    }
                    // May throw UNAUTHORIZED_ACCESS, which leaves the connection through the
                    // catch, so no alarms or relay requests are issued.
                    getSync().applyCommissioningState(nexoIdentifier);

                    // update temperatures and refresh repair alarms
                    if (nexoIdentifier.getNexoType() != NexoType.EMS3000) {
                        reportConnectionProgress(connectDeviceRequest, progressListener,
                            procedureBaseRequestTimeoutSeconds, currentStage, connectStagesCount,
                            temperaturesContainsNullValues, btPairedButNotConnected);
                        // Returns at once for users without repair-tools access, but the stage is
                        // still reported.
                        getSync().updateEnvironmentTemperatures(nexoIdentifier);

                        // Reports stage currentStage + 1 without incrementing it; this is the last
                        // stage, 10 of 11.
                        reportConnectionProgress(connectDeviceRequest, progressListener,
                            procedureBaseRequestTimeoutSeconds, currentStage + 1, connectStagesCount,
                            temperaturesContainsNullValues, btPairedButNotConnected);

                        final NexoDeviceInfo info =
                            DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

                        // The info is read again after applyCommissioningState, so the
                        // commissioning result just written decides whether alarms are refreshed.
                        if ((info != null) && info.isCommissioned()) {
                            repairAlarms = refreshRepairAlarms(nexoIdentifier);
                        }
                    }

                    // request controller outputs to corresponding state if needed
                    getSync().requestRelayOutputs(nexoIdentifier, lightState, buzzerState);
                }

                // mark connection attempt as successful
                connectionAttemptRecord.finishWithSuccess();

                // update connection attempts data
                DeviceInfoController.getInstance(getContext()).getSync().addConnectionAttemptRecord(connectionAttemptRecord);

                // obtain updated device info
                final NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

                if (connectDeviceRequest != null) {
                    // The success entry carries the final device info and the alarm list, which is
                    // empty in simple mode and null without repair-tools access.
                    commitRequestSuccess(connectDeviceRequest, null, deviceInfo, repairAlarms);
                }

                // update keep alive value
                scheduleKeepAlive(nexoIdentifier, true);

                // update RSSI value periodically
                scheduleRssiUpdate(nexoIdentifier);

                // By this point keep-alive has been queued with zero delay and the RSSI refresh
                // after its configured period. Each chain keeps rescheduling itself only while the
                // stored state is CONNECTED.
                return deviceInfo;

            } catch (NexoBleError | RequestError exception) {
                // close connection
                NexoBleDeviceConnectionManager.getInstance(getContext()).closeActiveConnection(nexoIdentifier);

                // update devices dynamic data
                DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoIdentifier, NexoDeviceState.DISCONNECTED);

                // The attempt is recorded and reported unless it is a PROCEDURE_CANCELLED BLE
                // error whose request is null or no longer active. Example: an aborted request
                // that has been recycled is neither recorded nor committed, but the device is
                // still marked DISCONNECTED above.
                final boolean isRequestError = exception instanceof RequestError;

                // cancelled procedures of inactive requests are not recorded nor reported
                if (isRequestError
                    || (((NexoBleError) exception).getErrorType() != NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED)
                    || ((connectDeviceRequest != null) && RequestManager.getInstance().isActive(connectDeviceRequest.getRequestId()))) {
                    // finish connection attempt
                    connectionAttemptRecord.finishWithError(exception instanceof NexoBleError ? (NexoBleError) exception : null);

                    // add connection attempt record to devices record
                    DeviceInfoController.getInstance(getContext()).getSync().addConnectionAttemptRecord(connectionAttemptRecord);

                    // commit error for requestConnectDevice operation
                    if (connectDeviceRequest != null) {
                        // A RequestError is committed as is. UNAUTHORIZED_ACCESS is translated by
                        // NexoBleErrorHandler, and every other BLE error, including timeouts, is
                        // reported as BLE_DISCONNECTED for this device.
                        if (isRequestError) {
                            commitRequestError(connectDeviceRequest, (RequestError) exception);
                        } else {
                            NexoBleError nexoBleError = (NexoBleError) exception;
                            if (nexoBleError.getErrorType() == NexoBleError.NexoBleErrorType.UNAUTHORIZED_ACCESS) {
                                commitRequestError(connectDeviceRequest, NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, nexoBleError));
                            } else {
                                commitRequestError(connectDeviceRequest,
                                    new RequestError(RequestErrorType.BLE_DISCONNECTED, nexoIdentifier));
                            }
                        }
                    }
                }

                // Without a request nobody else learns of the failure, so the original exception
                // is rethrown; with one, the outcome is already committed and null is returned.
                if (connectDeviceRequest == null) {
                    throw exception;
                }

                return null;
            }
        }

        /**
         * Makes sure the device is CONNECTED before a request uses it, by repeating connectDevice
         * without a request. The only failure it reports is a RequestError.
         */
        public void establishConnectionForRequest(NexoIdentifier nexoIdentifier,
                                                  ExecutionProgressListener progressListener) throws RequestError {

            // obtain device in actual state
            NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext())
                .getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            // check if node can be fetched from database
            if (deviceInfo == null) {
                // element was deleted, unable to proceed
                throw new RequestError(RequestErrorType.BLE_DISCONNECTED, nexoIdentifier);
            }

            // re-establish connection if needed
            if (deviceInfo.getDeviceState() != NexoDeviceState.CONNECTED) {
                // Counts attempts across the loop. Failures are retried until the count exceeds
                // BLE_CONNECTION_MAX_RETRIES. Example: a limit of 3 allows 4 attempts, and the
                // fourth failure throws.
                int attemptsCounter = 0;

                // re-try connection establishment for specific number of times
                while (deviceInfo.getDeviceState() != NexoDeviceState.CONNECTED) {
                    // update global attempts counter
                    attemptsCounter++;

                    try {
                        // try to connect again
                        deviceInfo =
                            getSync().connectDevice(nexoIdentifier, null, progressListener, false, false);
                    } catch (NexoBleError nexoBleError) {
                        // Earlier failures are swallowed and the loop tries again; only the
                        // failure past the limit is translated by NexoBleErrorHandler and thrown.
                        if (attemptsCounter > getResources().getInteger(R.integer.BLE_CONNECTION_MAX_RETRIES)) {
                            throw NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, nexoBleError);
                        }
                    }

                    // Also ends the loop with BLE_DISCONNECTED when a connect returned normally
                    // but the device is still not CONNECTED after the last allowed attempt.
                    if ((deviceInfo.getDeviceState() != NexoDeviceState.CONNECTED)
                        && (attemptsCounter > getResources().getInteger(R.integer.BLE_CONNECTION_MAX_RETRIES))) {
                        throw new RequestError(RequestErrorType.BLE_DISCONNECTED, nexoIdentifier);
                    }
                }
            }
        }

        /**
         * Bluetooth is reset when it is off, or when any of the history checks holds:
         * hasRecentFailures with 2, hasRecentErrors with 4 or hasRecentIssues with 6. Otherwise
         * nothing is done.
         */
        private void recoverBluetooth(NexoIdentifier nexoIdentifier, int requestTimeoutSeconds) throws NexoBleError {
            boolean recoveryRequired = !NexoBleManager.getInstance(getContext()).isBluetoothTurnedOn();

            if (recoveryRequired || DeviceInfoController.getInstance(getContext())
                .getSync().hasRecentFailures(nexoIdentifier, 2)
                || DeviceInfoController.getInstance(getContext())
                .getSync().hasRecentErrors(nexoIdentifier, 4)
                || DeviceInfoController.getInstance(getContext())
                .getSync().hasRecentIssues(nexoIdentifier, 6)) {

                // disconnect all devices
                for (NexoDeviceInfo nodeEntity : DeviceInfoController.getInstance(getContext())
                    .getSync().retrieveActiveDevices()) {
                    // Every active device, not only the one being connected, is closed and marked
                    // DISCONNECTED, because the reset below drops all links.
                    NexoBleDeviceConnectionManager.getInstance(getContext()).closeActiveConnection(nodeEntity.getNexoIdentifier());
                    DeviceInfoController.getInstance(getContext())
                        .getSync().updateDeviceState(nodeEntity.getNexoIdentifier(), NexoDeviceState.DISCONNECTED);
                }

                // recover bluetooth service
                NexoBleManager.getInstance(getContext()).switchBluetooth(requestTimeoutSeconds, false);
                // The adapter is switched off and then on, each call with the full stage timeout,
                // which matches the doubled time reported for stage 0.
                NexoBleManager.getInstance(getContext()).switchBluetooth(requestTimeoutSeconds, true);
            }
        }

        /**
         * Scans only when no MAC address is stored, after one recent error, or after three recent
         * issues. The stored MAC is cleared first, so a failed scan leaves none behind.
         */
        private void refreshDeviceScan(NexoIdentifier nexoIdentifier,
                                       int requestTimeoutSeconds) throws NexoBleError {

            if ((DeviceInfoController.getInstance(getContext())
                .getSync().getCurrentMacAddress(nexoIdentifier) == null)
                || (DeviceInfoController.getInstance(getContext()).getSync().hasRecentErrors(nexoIdentifier, 1))
                || (DeviceInfoController.getInstance(getContext())
                .getSync().hasRecentIssues(nexoIdentifier, 3))) {

                // reset MAC address and try to find device.
                DeviceInfoController.getInstance(getContext()).getSync().clearMacAddress(nexoIdentifier);

                // The scanner looks up the device within the timeout; connectWithRetries
                // afterwards reads the MAC address from DeviceInfoController.
                NexoBleDeviceScanner.getInstance(getContext()).findDevice(nexoIdentifier, requestTimeoutSeconds);
            }
        }

        /**
         * Discovers GATT services and then logs the resulting connection state to the room log.
         */
        private void discoverServices(NexoIdentifier nexoIdentifier, int requestTimeoutSeconds) throws NexoBleError {

            NexoBleDeviceConnectionManager.getInstance(getContext()).discoverDeviceServices(nexoIdentifier, requestTimeoutSeconds);

            NexoDeviceInfo deviceInfo =
                DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            // The stored info may be missing, in which case a null state is logged.
            RoomLogController.getInstance(getContext()).requestLogDeviceConnectionState(
                nexoIdentifier, deviceInfo, (deviceInfo != null) ? deviceInfo.getDeviceState() : null);
        }

        /**
         * Tries up to BLE_CONNECTION_MAX_RETRIES times, giving each attempt requestTimeoutSeconds
         * divided by that count, with integer division. Example: 30 s and 4 retries give 7 s per
         * attempt. It returns on the first success; otherwise it throws cancellation or the most
         * frequent error kind.
         */
        private void connectWithRetries(Requests.ConnectDeviceRequest connectDeviceRequest, NexoIdentifier nexoIdentifier,
                                        int requestTimeoutSeconds) throws NexoBleError {

            final int bleConnectionRetriesCount =
                getResources().getInteger(R.integer.BLE_CONNECTION_MAX_RETRIES);

            int connectionAttempt = 0;

            // count timeout errors and other errors separately
            int timeoutErrorsCount = 0;
            int nonTimeoutErrorsCount = 0;

            // With a limit of 0 the loop never runs and the method throws
            // DEVICE_DISCONNECTED_STATE_FROM_OS, since both error counts are 0.
            while (connectionAttempt < bleConnectionRetriesCount) {

                // check if procedure was canceled
                if ((connectDeviceRequest != null) && !RequestManager.getInstance().isActive(connectDeviceRequest.getRequestId())) {
                    break;
                }

                try {
                    // update state before establishing connection
                    DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoIdentifier, NexoDeviceState.CONNECTING);

                    // connect to device with specific MAC address
                    NexoBleDeviceConnectionManager.getInstance(getContext()).connectDevice(nexoIdentifier,
                        DeviceInfoController.getInstance(getContext()).getSync().getCurrentMacAddress(nexoIdentifier),
                        (requestTimeoutSeconds / bleConnectionRetriesCount));

                    // The first successful connect ends the method; the error counts are then
                    // discarded.
                    return;

                } catch (NexoBleError exception) {
                    // retry action
                    connectionAttempt++;

                    // Timeouts are counted apart from all other BLE errors so the final error can
                    // name the more frequent kind.
                    if (exception.getErrorType() == NexoBleError.NexoBleErrorType.TIMEOUT) {
                        timeoutErrorsCount++;
                    } else {
                        nonTimeoutErrorsCount++;
                    }

                    // close connection attempt
                    NexoBleDeviceConnectionManager.getInstance(getContext()).closeActiveConnection(nexoIdentifier);
                }
            }

            // check if procedure was canceled and handle this case

            if ((connectDeviceRequest != null) && !RequestManager.getInstance().isActive(connectDeviceRequest.getRequestId())) {
                // Cancellation takes precedence over the recorded errors, so an aborted request
                // yields PROCEDURE_CANCELLED, which connectDevice neither records nor reports.
                throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
            }

            // report the prevailing kind of error
            if (timeoutErrorsCount > nonTimeoutErrorsCount) {
                // Ties go to DEVICE_DISCONNECTED_STATE_FROM_OS. Example: 3 timeouts against 1
                // other error gives TIMEOUT, and 2 against 2 gives the disconnected error.
                throw new NexoBleError(NexoBleError.NexoBleErrorType.TIMEOUT);
            } else {
                throw new NexoBleError(NexoBleError.NexoBleErrorType.DEVICE_DISCONNECTED_STATE_FROM_OS);
            }
        }

        /**
         * inState is the stage's expected duration in seconds, and the progress range runs from
         * currentStep/overallStep to (currentStep+1)/overallStep. Example: stage 3 of 7 gives
         * about 0.429 to 0.571. With a request, this call is also the cancellation check point for
         * connectDevice.
         */
        private void reportConnectionProgress(Requests.ConnectDeviceRequest connectDeviceRequest,
                                              ExecutionProgressListener progressListener,
                                              int inState,
                                              int currentStep,
                                              int overallStep,
                                              boolean temperaturesContainsNullValues,
                                              boolean pairedButNotConnected) throws NexoBleError {

            // check if procedure was canceled and handle this case
            if (connectDeviceRequest != null) {
                // An inactive request means it was aborted or finished elsewhere; throwing here
                // stops the sequence before the next stage starts.
                if (RequestManager.getInstance().isActive(connectDeviceRequest.getRequestId())) {

                    commitRequestLoading(connectDeviceRequest,
                        new DeviceConnectionProgress(inState,
                            (float) currentStep / overallStep,
                            (float) (currentStep + 1) / overallStep,
                            temperaturesContainsNullValues,
                            pairedButNotConnected));

                } else {
                    // throw NexoBleError to force procedure to break
                    throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_CANCELLED);
                }
            } else if (progressListener instanceof ExecutionProgressExtendedListener) {
                ((ExecutionProgressExtendedListener) progressListener).onExtendedExecutionProgress(
                    inState, (float) currentStep / overallStep,
                    (float) (currentStep + 1) / overallStep);
            } else {
                // A plain listener receives only the start fraction; a null listener and no
                // request means nothing is reported.
                if (progressListener != null) {
                    // report progress if possible
                    progressListener.onExecutionProgress((float) currentStep / overallStep);
                }
            }
        }

        /**
         * Reads the firmware version through the procedure manager chosen for this device and
         * stores it in the device record.
         */
        private void updateFirmwareVersion2(NexoIdentifier nexoIdentifier) throws NexoBleError {
            final String firmwareVersion =
                ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext())
                .getDeviceFirmwareVersion(nexoIdentifier);

            DeviceInfoController.getInstance(getContext()).getSync().updateFirmwareVersion(nexoIdentifier, firmwareVersion);
        }

        /**
         * Reads parameters 11, 21 and 22 and stores them as three Celsius temperatures. Users
         * without repair-tools access skip the BLE read entirely.
         */
        private void updateEnvironmentTemperatures(NexoIdentifier nexoIdentifier) throws NexoBleError {
            if (!RolesHelper.canAccessRepairTools(CredentialsController.getInstance(getContext()).getSync()
                .getAuthenticatedUser().getUserRoles())) {
                return;
            }

            // Wrapped in a new ArrayList so the list passed to the procedure manager is a
            // resizable copy.
            final List<Integer> parameterIds = new ArrayList<>(Arrays.asList(11, 21, 22));

            final Map<Integer, NexoParameter> parameters =
                ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext()).getNexoParameters(nexoIdentifier,
                    parameterIds, false, null,
                    (parameter, parameterId) -> byPassConfigurationResolve(parameter, parameterId),
                    null);

            // A null map or any missing parameter leaves the stored temperatures unchanged rather
            // than storing partial values.
            if (parameters != null) {
                final NexoParameter parameter1 = parameters.get(11);
                final NexoParameter parameter2 = parameters.get(21);
                final NexoParameter parameter3 = parameters.get(22);

                if ((parameter1 != null) && (parameter2 != null) && (parameter3 != null)) {
                    // convert parameter values to temperatures in Celsius
                    final float temperature1 = DeviceParameterReader.intValueToNumberValue(parameter1,
                        NexoControllerAssets.TemperatureUnit.CELSIUS, parameter1.getValue());
                    final float temperature2 = DeviceParameterReader.intValueToNumberValue(parameter2,
                        NexoControllerAssets.TemperatureUnit.CELSIUS, parameter2.getValue());
                    final float temperature3 = DeviceParameterReader.intValueToNumberValue(parameter3,
                        NexoControllerAssets.TemperatureUnit.CELSIUS, parameter3.getValue());

                    DeviceInfoController.getInstance(getContext()).getSync().updateTemperatures(nexoIdentifier,
                        temperature1, temperature2, temperature3);
                }
            }
        }

        /**
         * Uses the single configuration read for EMS3000 to store the firmware, asset id, period
         * and three Celsius temperatures, then returns the repair alarms derived from the same
         * configuration.
         */
        private List<RepairAlarm> syncDeviceConfiguration(NexoIdentifier nexoIdentifier) throws NexoBleError {

            final NexoControllerConfiguration nexoControllerConfiguration = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext()).getConfiguration(nexoIdentifier);

            // apply information about firmware version
            DeviceInfoController.getInstance(getContext()).getSync().updateFirmwareVersion(nexoIdentifier, nexoControllerConfiguration.getFirmwareVersion());

            // set asset id
            DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(nexoIdentifier, nexoControllerConfiguration.getAssetId());

            // set device period
            DeviceInfoController.getInstance(getContext()).getSync().updateDevicePeriod(nexoIdentifier, nexoControllerConfiguration.getPeriod());

            // Each raw value is wrapped in a new NexoParameter and resolved with its own
            // configuration, so the same DeviceParameterReader conversion used for other types can
            // be applied.
            NexoParameter temperaturesParameter = new NexoParameter();
            temperaturesParameter.setValue(nexoControllerConfiguration.getTemperatureParameterValue());

            temperaturesParameter.resolveConfiguration(nexoControllerConfiguration.getTemperatureParameterConfig());

            NexoParameter adTempParameter = new NexoParameter();
            adTempParameter.setValue(nexoControllerConfiguration.getAdParamValue());

            adTempParameter.resolveConfiguration(nexoControllerConfiguration.getAdParamConfig());

            NexoParameter rsfTempParameter = new NexoParameter();
            rsfTempParameter.setValue(nexoControllerConfiguration.getRsfParamValue());

            rsfTempParameter.resolveConfiguration(nexoControllerConfiguration.getRsfParamConfig());

            // convert parameter values to temperatures in Celsius
            final float temperature1 = DeviceParameterReader.intValueToNumberValue(temperaturesParameter,
                NexoControllerAssets.TemperatureUnit.CELSIUS, temperaturesParameter.getValue());
            final float temperature2 = DeviceParameterReader.intValueToNumberValue(adTempParameter,
                NexoControllerAssets.TemperatureUnit.CELSIUS, adTempParameter.getValue());
            final float temperature3 = DeviceParameterReader.intValueToNumberValue(rsfTempParameter,
                NexoControllerAssets.TemperatureUnit.CELSIUS, rsfTempParameter.getValue());

            DeviceInfoController.getInstance(getContext()).getSync().updateTemperatures(nexoIdentifier,
                temperature1, temperature2, temperature3);

            return fetchRepairAlarms(nexoIdentifier, nexoControllerConfiguration);
        }

        /**
         * Blocks the calling thread for the given milliseconds and returns early, without
         * rethrowing, if interrupted.
         */
        public void stabilityPause(long durationMillis) {
            try {
                Thread.sleep(durationMillis);
            } catch (InterruptedException ignored) {
            }
        }

        /**
         * EMS3000 IO setup, with no explicit timeout and no preceding delay, followed by the same
         * state logging as discoverServices.
         */
        private void establishIoCharacteristics2(NexoIdentifier nexoIdentifier) throws NexoBleError {

            NexoBleDeviceConnectionManager.getInstance(getContext()).establishIoCharacteristics(nexoIdentifier);

            NexoDeviceInfo deviceInfo =
                DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            RoomLogController.getInstance(getContext()).requestLogDeviceConnectionState(
                nexoIdentifier, deviceInfo, (deviceInfo != null) ? deviceInfo.getDeviceState() : null);
        }

        /**
         * Refreshes the RSSI over the open connection; errors propagate to connectDevice's catch.
         */
        private void updateRssi(NexoIdentifier nexoIdentifier) throws NexoBleError {

            NexoBleDeviceConnectionManager.getInstance(getContext()).updateRSSI(nexoIdentifier);
        }

        /**
         * Sleeps half the timeout and then sets up IO with the other half, in integer seconds.
         * Example: 10 gives a 5000 ms sleep and a 5 s setup; 5 gives 2500 ms and 2 s.
         */
        private void establishIoAfterDelay(NexoIdentifier nexoIdentifier, int requestTimeoutSeconds) throws NexoBleError {

            // wait half of the timeout before establishing IO characteristics
            try {
                Thread.sleep(((requestTimeoutSeconds * 1000) / 2));
            } catch (InterruptedException ignored) {
            }

            NexoBleDeviceConnectionManager.getInstance(getContext()).
                establishIoCharacteristics(nexoIdentifier, (requestTimeoutSeconds / 2));

            NexoDeviceInfo deviceInfo =
                DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            RoomLogController.getInstance(getContext()).requestLogDeviceConnectionState(
                nexoIdentifier, deviceInfo, (deviceInfo != null) ? deviceInfo.getDeviceState() : null);
        }

        /**
         * Only switches outputs on; a false flag leaves the relay as it is. The requests are
         * queued through DeviceServiceController rather than executed here.
         */
        private void requestRelayOutputs(NexoIdentifier nexoIdentifier, boolean lightState, boolean buzzerState) {

            // request light on
            if (lightState) {
                DeviceServiceController.getInstance(getContext()).requestSetRelayLight(nexoIdentifier, true);
            }

            // request buzzer on
            if (buzzerState) {
                DeviceServiceController.getInstance(getContext()).requestSetRelayBuzzer(nexoIdentifier, true);
            }
        }

        /**
         * Clears signaling, switches off the relays, disconnects and schedules an abort for every
         * known device except the one being connected. The abort gets a null previous state, so
         * those devices end up DISCONNECTED.
         */
        private void disconnectOtherDevices(NexoIdentifier nexoIdentifier) {
            for (NexoDeviceInfo nodeEntity : DeviceInfoController.getInstance(getContext()).getSync().retrieveKnownDevices()) {
                if (!ObjectHelper.equals(nodeEntity.getNexoIdentifier(), nexoIdentifier)) {
                    DeviceInfoController.getInstance(getContext()).getSync().updateSignalingState(nodeEntity.getNexoIdentifier(), false);

                    // Buzzer and light share one try, so a BLE error on the buzzer also skips the
                    // light; errors are ignored so the disconnect always follows.
                    try {
                        DeviceServiceController.getInstance(getContext()).getSync().setRelayBuzzer(nodeEntity.getNexoIdentifier(), false);
                        DeviceServiceController.getInstance(getContext()).getSync().setRelayLight(nodeEntity.getNexoIdentifier(), false);
                    } catch (NexoBleError ignored) {
                    }

                    // disconnect controller
                    disconnectDevice2(nodeEntity.getNexoIdentifier(), null, OperationCause.OTHER_DEVICE_CONNECTING);

                    // abort connection process and procedures of that device
                    scheduleAbortDeviceConnection(nodeEntity.getNexoIdentifier(), null, OperationCause.OTHER_DEVICE_CONNECTING);
                }
            }
        }
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DeviceConnectionController instance;
    /**
     * Maps a device to its latest connect request id; filled only by prepareReconnection and read
     * by the activity checks below.
     */
    private Map<NexoIdentifier, Integer> connectRequestIds = new HashMap<>();
    /**
     * Reverse of connectRequestIds, kept in step with it by CollectionsUtils.safeBiMapPut.
     */
    private Map<Integer, NexoIdentifier> identifiersByRequestId = new HashMap<>();

    /**
     * Null disables auto-commissioning of controllers without an asset id.
     */
    private String autoCommissioningPrefix;
    /**
     * Null allows auto-commissioning for every device type; otherwise only the listed types
     * qualify.
     */
    private List<NexoType> autoCommissioningRestrictedTypes;
    private DeviceConnectionControllerSync sync = new DeviceConnectionControllerSync();
    /**
     * Single thread, so connects and queued disconnects run one at a time in submission order.
     */
    private Executor deviceConnectionExecutor = Executors.newSingleThreadExecutor();
    /**
     * Single-thread timer for keep-alive and RSSI chains; each timed task only hands work to
     * another executor.
     */
    private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Separate single thread so RSSI refreshes do not wait behind connects on the connection
     * executor.
     */
    private Executor rssiExecutor = Executors.newSingleThreadExecutor();

    /**
     * Read at the start of every connectDevice to pick the stage count and to skip stages 6 and
     * up.
     */
    private boolean simpleConnectionModeEnabled;

    /**
     * Runs on the request executor. It aborts the connection process, cancels the device's
     * background and current procedures, and then restores previousDeviceState, or DISCONNECTED
     * when none is given.
     */
    private void abortDeviceConnection(NexoIdentifier nexoIdentifier, OperationCause operationCause,
                                       NexoDeviceState previousDeviceState) {

        // obtain current device info
        final NexoDeviceInfo nexoDeviceInfo =
            DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

        // abort connection process
        NexoBleDeviceConnectionManager.getInstance(getContext()).abortConnectionProcess(nexoIdentifier, nexoDeviceInfo, operationCause);

        // cancel background procedure
        NexoBleDeviceOperationsExecutor.getInstance(getContext()).cancelNonCommandProcedure(nexoIdentifier.convertToPartial().getTag("TARGET_FIND_COMPLETE_IDENTIFIER"));

        // cancel all procedures for that device
        NexoBleDeviceOperationsExecutor.getInstance(getContext()).cancelCurrentProcedure(nexoIdentifier.getTag());

        // mark device as disconnected if no state to return to was given
        final NexoDeviceState unpairedState =
            (previousDeviceState != null) ? previousDeviceState : NexoDeviceState.DISCONNECTED;

        // update state
        DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoIdentifier, unpairedState);
    }

    /**
     * Runs on the device's own executor. For a CONNECTED device it sends a heartbeat (EMS3000) or
     * a period read when no sensor data arrived within the blockage period. It then reschedules
     * itself. The chain ends once the device is not CONNECTED or a BLE error skips the reschedule.
     */
    private void checkKeepAlive(NexoIdentifier nexoIdentifier) {
        try {
            final NexoDeviceInfo nexoDeviceInfo =
                DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            if ((nexoDeviceInfo != null) && (nexoDeviceInfo.getDeviceState() == NexoDeviceState.CONNECTED)) {
                // Resource seconds converted to milliseconds for comparison with Date.getTime().
                final long serviceModeBlockageTimeout =
                    getResources().getInteger(R.integer.BLE_KEEP_ALIVE_BLOCKAGE_IN_SERVICE_MODE_PERIOD_SECONDS) * 1000;

                // No sensor data yet always triggers a check. Example: a 60 s period with the last
                // update 30 s ago skips the ping; 90 s ago triggers it.
                if ((nexoDeviceInfo.getLastSensorDataUpdate() == null) ||
                    ((nexoDeviceInfo.getLastSensorDataUpdate().getTime() + serviceModeBlockageTimeout)
                        < (new Date().getTime()))) {

                    if (nexoIdentifier.getNexoType() == NexoType.EMS3000) {
                        ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext()).makeHeartbeatCheck(nexoIdentifier);
                    } else {
                        // download period data to keep the connection alive
                        DeviceCommonOperations.getInstance(getContext(), nexoIdentifier).retrieveDevicePeriod();
                    }
                }

                // keep alive connection again
                scheduleKeepAlive(nexoIdentifier, false);
            }
        } catch (NexoBleError ble) {
            // do nothing
        }
    }

    private DeviceConnectionController(Context context) {
        super(context);
    }

    /**
     * Lazily creates the single instance with the first context passed; contexts passed later are
     * ignored.
     */
    public static DeviceConnectionController getInstance(final Context context) {
        if (null == instance) {
            instance = new DeviceConnectionController(context);
        }
        return instance;
    }

    /**
     * Returns a new set of devices whose recorded connect request is still active; it is empty
     * when none are.
     */
    public Set<NexoIdentifier> getActiveDevices() {
        final Set<NexoIdentifier> identifiers = new LinkedHashSet<>();
        for (final NexoIdentifier identifier : connectRequestIds.keySet()) {
            if (RequestManager.getInstance().isActive(connectRequestIds.get(identifier))) {
                identifiers.add(identifier);
            }
        }
        return identifiers;
    }

    public Executor getDeviceConnectionExecutor() {
        return deviceConnectionExecutor;
    }

    public DeviceConnectionControllerSync getSync() {
        return sync;
    }

    /**
     * False for devices without a recorded request; otherwise asks RequestManager whether that
     * request id is still active.
     */
    public boolean hasActiveRequest(final NexoIdentifier identifier) {
        return connectRequestIds.containsKey(identifier)
            && RequestManager.getInstance().isActive(connectRequestIds.get(identifier));
    }

    /**
     * Only checks that the id was recorded by prepareReconnection; it does not check whether the
     * request is still active.
     */
    public boolean hasConnectionNexoRequest(final int requestId) {
        return connectRequestIds.containsValue(requestId);
    }

    /**
     * Gives the same answer as hasActiveRequest, checking for a recorded id through the map lookup
     * rather than containsKey.
     */
    public boolean isConnectingNexoRequest(final NexoIdentifier identifier) {
        return connectRequestIds.get(identifier) != null &&
            RequestManager.getInstance().isActive(connectRequestIds.get(identifier));
    }

    /**
     * Starts a new connect request and records its id for the device in both maps, replacing any
     * earlier pair.
     */
    public void prepareReconnection(final NexoIdentifier identifier) {
        CollectionsUtils.safeBiMapPut(connectRequestIds, identifiersByRequestId,
            identifier, DeviceConnectionController.getInstance(getContext()).requestConnectDevice(identifier));
    }

    /**
     * Runs on the request executor: the request is recycled first, and then the BLE connection
     * process is aborted with CONNECTION_REQUEST_ABORTED.
     */
    public void requestAbortConnection(final int connectDeviceRequestId, final NexoIdentifier nexoIdentifier) {
        RequestManager.getInstance().getRequestExecutor()
            .execute(() -> abortConnectionRequest(connectDeviceRequestId, nexoIdentifier));
    }

    /**
     * Returns the request id at once. The connect runs later on the connection executor, with both
     * relay flags false.
     */
    public int requestConnectDevice(NexoIdentifier nexoIdentifier) {
        final Requests.ConnectDeviceRequest connectDeviceRequest =
            RequestManager.getInstance().createRequest(Requests.ConnectDeviceRequest.class);

        deviceConnectionExecutor.execute(() -> connectDeviceForRequest(nexoIdentifier, connectDeviceRequest));

        return connectDeviceRequest.getRequestId();
    }

    /**
     * Same as the single-argument overload, but the light and buzzer flags are passed through to
     * connectDevice.
     */
    public int requestConnectDevice(NexoIdentifier nexoIdentifier, final boolean lightState, final boolean buzzerState) {
        final Requests.ConnectDeviceRequest connectDeviceRequest =
            RequestManager.getInstance().createRequest(Requests.ConnectDeviceRequest.class);

        deviceConnectionExecutor.execute(() -> connectDeviceWithFlags(
            nexoIdentifier, connectDeviceRequest, lightState, buzzerState));

        return connectDeviceRequest.getRequestId();
    }

    /**
     * The device list is read on the request executor; each device then gets its own abort and
     * disconnect.
     */
    public void requestDisconnectAllDevices() {
        RequestManager.getInstance().getRequestExecutor().execute(this::disconnectAllDevices);
    }

    public void requestDisconnectDevice(final NexoIdentifier nexoIdentifier, OperationCause operationCause) {
        requestDisconnectDevice(nexoIdentifier, null, operationCause);
    }

    /**
     * The abort runs on the request executor, so it can reach a connect that occupies the single
     * connection thread. The disconnect itself waits its turn on that thread.
     */
    public void requestDisconnectDevice(final NexoIdentifier nexoIdentifier, NexoDeviceState previousDeviceState,
                                        OperationCause operationCause) {

        scheduleAbortDeviceConnection(nexoIdentifier, previousDeviceState, operationCause);

        // disconnect the device on the connection worker thread
        deviceConnectionExecutor.execute(() -> disconnectDeviceState(nexoIdentifier, previousDeviceState, operationCause));
    }

    /**
     * Like requestConnectDevice, but a device already CONNECTED is reported as success without
     * running any stage.
     */
    public int requestEstablishConnection(NexoIdentifier nexoIdentifier) {
        final Requests.ConnectDeviceRequest connectDeviceRequest =
            RequestManager.getInstance().createRequest(Requests.ConnectDeviceRequest.class);

        deviceConnectionExecutor.execute(() -> connectDeviceIfNeeded(nexoIdentifier, connectDeviceRequest));

        return connectDeviceRequest.getRequestId();
    }

    public void setAutoCommissioningPrefix(final String autoCommissioningPrefix) {
        this.autoCommissioningPrefix = autoCommissioningPrefix;
    }

    public void setAutoCommissioningRestrictedTypes(final List<NexoType> autoCommissioningRestrictedTypes) {
        this.autoCommissioningRestrictedTypes = autoCommissioningRestrictedTypes;
    }

    public void setSimpleConnectionModeEnabled(boolean simpleConnectionModeEnabled) {
        this.simpleConnectionModeEnabled = simpleConnectionModeEnabled;
    }

    /**
     * connectDevice commits its own failures when given a request. These catches commit any error
     * that still escapes, with BLE errors translated by NexoBleErrorHandler.
     */
    private void connectDeviceForRequest(NexoIdentifier nexoIdentifier, Requests.ConnectDeviceRequest connectDeviceRequest) {
        try {
            getSync().connectDevice(nexoIdentifier, connectDeviceRequest, null, false, false);
        } catch (NexoBleError exception) {
            // commit error to request object
            commitRequestError(connectDeviceRequest, NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, exception));
        } catch (RequestError requestError) {
            // commit error to request object
            commitRequestError(connectDeviceRequest, requestError);
        }
    }

    /**
     * Only CONNECTED skips the sequence here, and it does so without touching the relays.
     * AUTO_COMMISSIONING and SYNCING go on to connectDevice's own fast path.
     */
    private void connectDeviceIfNeeded(NexoIdentifier nexoIdentifier, Requests.ConnectDeviceRequest connectDeviceRequest) {
        try {
            // start connection procedure
            final NexoDeviceInfo deviceEntity =
                DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            if ((deviceEntity != null) && (deviceEntity.getDeviceState() == NexoDeviceState.CONNECTED)) {
                commitRequestSuccess(connectDeviceRequest, null, deviceEntity);
            } else {
                getSync().connectDevice(nexoIdentifier, connectDeviceRequest, null, false, false);
            }

        } catch (NexoBleError exception) {
            // commit error to request object
            commitRequestError(connectDeviceRequest, NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, exception));
        } catch (RequestError requestError) {
            // commit error to request object
            commitRequestError(connectDeviceRequest, requestError);
        }
    }

    /**
     * Same error handling as connectDeviceForRequest, with the relay flags passed through.
     */
    private void connectDeviceWithFlags(NexoIdentifier nexoIdentifier, Requests.ConnectDeviceRequest connectDeviceRequest,
                                        boolean lightState, boolean buzzerState) {
        try {
            getSync().connectDevice(nexoIdentifier, connectDeviceRequest, null, lightState, buzzerState);
        } catch (NexoBleError exception) {
            // commit error to request object
            commitRequestError(connectDeviceRequest, NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, exception));
        } catch (RequestError requestError) {
            // commit error to request object
            commitRequestError(connectDeviceRequest, requestError);
        }
    }

    /**
     * Only devices returned by retrieveDiscoveredDevices are disconnected, each with cause
     * ALL_DEVICES_DISCONNECTION.
     */
    private void disconnectAllDevices() {

        // obtain list of devices in discovered state
        for (final NexoDeviceInfo nexoDeviceInfo :
            DeviceInfoController.getInstance(getContext()).getSync().retrieveDiscoveredDevices()) {

            requestDisconnectDevice(nexoDeviceInfo.getNexoIdentifier(), OperationCause.ALL_DEVICES_DISCONNECTION);
        }
    }

    /**
     * Runs on the connection executor, so it waits for any connect already in progress.
     */
    private void disconnectDeviceState(NexoIdentifier nexoIdentifier, NexoDeviceState previousDeviceState,
                                       OperationCause operationCause) {

        getSync().disconnectDevice2(nexoIdentifier, previousDeviceState, operationCause);
    }

    /**
     * Refreshes the RSSI and schedules the next refresh only while the device is CONNECTED. A BLE
     * error ends the chain because the reschedule is skipped.
     */
    private void refreshRssi(NexoIdentifier nexoIdentifier) {
        try {
            final NexoDeviceInfo nexoDeviceInfo =
                DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier);

            if ((nexoDeviceInfo != null) && (nexoDeviceInfo.getDeviceState() == NexoDeviceState.CONNECTED)) {
                // update RSSI value
                NexoBleDeviceConnectionManager.getInstance(getContext()).updateRSSI(nexoIdentifier);

                // schedule another one RSSI update
                scheduleRssiUpdate(nexoIdentifier);
            }
        } catch (NexoBleError nexoBleError) {
            // do nothing
        }
    }

    /**
     * The keep-alive check runs on the executor returned for the device's tag, not on the timer
     * thread.
     */
    private void submitKeepAliveCheck(NexoIdentifier nexoIdentifier) {
        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(
            nexoIdentifier.getTag()).execute(() -> checkKeepAlive(nexoIdentifier));
    }

    /**
     * Moves the refresh off the timer thread onto the dedicated RSSI thread.
     */
    private void submitRssiRefresh(NexoIdentifier nexoIdentifier) {
        rssiExecutor.execute(() -> refreshRssi(nexoIdentifier));
    }

    /**
     * Queues the abort on the request executor; the previous state argument moves to the last
     * position in the call.
     */
    private void scheduleAbortDeviceConnection(NexoIdentifier nexoIdentifier, NexoDeviceState previousDeviceState,
                                               OperationCause operationCause) {
        RequestManager.getInstance().getRequestExecutor().execute(
            () -> abortDeviceConnection(nexoIdentifier, operationCause, previousDeviceState));
    }

    /**
     * The request id is recycled before the abort, and the current stored device info is passed to
     * the connection manager.
     */
    private void abortConnectionRequest(int connectDeviceRequestId, NexoIdentifier nexoIdentifier) {
        RequestManager.getInstance().recycleRequest(connectDeviceRequestId);
        NexoBleDeviceConnectionManager.getInstance(getContext()).abortConnectionProcess(nexoIdentifier,
            DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoIdentifier),
            OperationCause.CONNECTION_REQUEST_ABORTED);
    }

    /**
     * A true immediate flag means zero delay, which is used right after a successful connect;
     * otherwise the delay is the keep-alive period in seconds.
     */
    private void scheduleKeepAlive(final NexoIdentifier nexoIdentifier, final boolean immediate) {
        // keep alive connection state to device
        scheduledExecutor.schedule(() -> submitKeepAliveCheck(nexoIdentifier),
            immediate ? 0 : getResources().getInteger(R.integer.BLE_KEEP_ALIVE_CONNECTION_PERIOD_SECONDS),
            TimeUnit.SECONDS);
    }

    /**
     * Uses the same timer thread as keep-alive, with the RSSI period in seconds; the refresh
     * itself runs on rssiExecutor.
     */
    private void scheduleRssiUpdate(NexoIdentifier nexoIdentifier) {
        // update RSSI value periodically
        scheduledExecutor.schedule(() -> submitRssiRefresh(nexoIdentifier),
            getResources().getInteger(R.integer.BLE_KEEP_UPDATING_RSSI_PERIOD_SECONDS),
            TimeUnit.SECONDS);
    }
}
