/*
 * Commissions and decommissions Nexo devices over BLE and the cloud, through asynchronous request
 * methods and a synchronous inner API. Each request* method creates a request with RequestManager,
 * runs the matching private worker on an executor and returns the request id at once. The worker
 * then reports loading, success or error through the base class commitRequest* calls. Workers call
 * CommissioningControllerSync, which runs device procedures and keeps per-asset decommissioning
 * configs in DecommissioningConfigCache and commissioning packages in CommissioningPackageCache,
 * each read or written under a getAndLock/unlock pair. register must run before any
 * request-tracking map is used, because initCaches is what creates those maps.
 */
package com.brivibex.dordelix.commissioning;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.brivibex.dordelix.cloud.CloudApiManager;
import com.brivibex.dordelix.cloud.CloudController;
import com.brivibex.dordelix.cloud.CredentialsController;
import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.location.LocationControllerProvider;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.NodeState;
import com.brivibex.dordelix.model.cloud.NexoController;
import com.brivibex.dordelix.model.cloud.ParameterValue;
import com.brivibex.dordelix.model.cloud.SyncStats;
import com.brivibex.dordelix.model.commissioning.AssetData;
import com.brivibex.dordelix.model.commissioning.CommissioningConfig;
import com.brivibex.dordelix.model.commissioning.CommissioningPackage;
import com.brivibex.dordelix.model.commissioning.CommissioningPackageBundle;
import com.brivibex.dordelix.model.commissioning.CommissioningType;
import com.brivibex.dordelix.model.commissioning.DecommissionConfigStorage;
import com.brivibex.dordelix.model.commissioning.DecommissioningConfig;
import com.brivibex.dordelix.model.commissioning.MetadataInfo;
import com.brivibex.dordelix.model.device.DeviceTransferProgressInfo;
import com.brivibex.dordelix.model.device.ExpiringData;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.command.NexoProcedureCommand;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceDataController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.device.DeviceParameterReader;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressListener;
import com.brivibex.dordelix.nexo.progress.DeviceTransferProgressProcessor;
import com.brivibex.dordelix.nexo.progress.ExecutionProgressListener;
import com.brivibex.dordelix.nexo.progress.ExecutionProgressWithStepsListener;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.ownership.OwnershipController;
import com.brivibex.dordelix.request.Event;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.request.Requests.CommissioningPackageRequest;
import com.brivibex.dordelix.request.Requests.CommissioningRequest;
import com.brivibex.dordelix.request.Requests.DecommissioningRequest;
import com.brivibex.dordelix.request.Requests.MetadataByAssetIdsRequest;
import com.brivibex.dordelix.request.Requests.NodeStateRequest;
import com.brivibex.dordelix.request.Requests.StoreParamsInDecommissionConfigRequest;
import com.brivibex.dordelix.request.Requests.UpdateMetadataRequest;
import com.brivibex.dordelix.sync.SyncRangeMode;
import com.brivibex.dordelix.utils.CollectionsUtils;
import com.brivibex.dordelix.utils.ListHelper;
import com.squareup.otto.Subscribe;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Controller for commissioning and decommissioning of Nexo devices.
 */
public class CommissioningController extends BasicController {

    /**
     * Lazily created singleton. getInstance keeps the context from its first call, and contexts
     * passed on later calls are ignored.
     */
    private static CommissioningController instance;

    /**
     * Synchronous commissioning operations, executed on the calling thread.
     */
    public class CommissioningControllerSync {

        /**
         * Customer id of the signed-in user. getCommissioningPackage uses it as the key into the
         * downloaded or cached package map, so a package for another customer is never returned.
         */
        private int getAuthenticatedCustomerId() {
            return CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getCustomerId();
        }

        /**
         * Returns the parameters saved for this asset by an earlier downloadDeviceConfig, or a new
         * empty list when none are stored, so callers can iterate without a null check.
         * getOrCreateConfig adds an empty config to the locked map if the asset has none. The
         * finally block releases the cache lock on every path, including when getAndLock's result
         * is unusable and an exception is thrown.
         */
        List<NexoParameter> getSavedParameters2(String customerAssetId) {
            try {
                List<NexoParameter> savedParameters = getOrCreateConfig(DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).getAndLock(), customerAssetId).getSavedParameters();
                return savedParameters == null ? ListHelper.newArrayList(new NexoParameter[0]) : savedParameters;
            } finally {
                DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
            }

        }

        /**
         * Runs the whole commissioning flow on the calling thread and reports progress as (step,
         * percent) pairs. With a listener and a non-OEM type the steps are: 0 connect, 1 apply
         * config, 2 sync data, 3 parameters, 4 done at 100. OEM types skip the data and parameter
         * steps, so they finish on step 2. NexoBleError from any device step is turned into a
         * RequestError through NexoBleErrorHandler.
         */
        public void commissionController(CommissioningConfig config, CommissioningType commissioningType,
                                         boolean silent, ExecutionProgressWithStepsListener listener) throws RequestError {
            // handle cloud-only device (Nexo Beacon) as a special case
            NexoController nexoController = config.getNexoController();
            // Beacons take a cloud-only path. There is no BLE connection, no progress call, and
            // none of the state reset, disconnect or cache flush done in the finally block below.
            if (nexoController.getNexoIdentifier() != null
                    && nexoController.getNexoIdentifier().getNexoType() == NexoDeviceInfo.NexoType.NEXO_BEACON) {
                // The config is sent to the cloud as it arrives, without the firmware version and
                // beacon data that applyCommissioningConfig fills in for BLE devices.
                CloudController.getInstance(getContext()).commission(config);
                return;
            }

            // One-element array so the anonymous progress listener can read the step as it
            // advances. The step is advanced only inside the listener null checks, so without a
            // listener it stays 0, which is harmless because steps are only ever reported to the
            // listener.
            final int[] currentStep = new int[] { 0 };
            NexoIdentifier nexoBleDeviceIdentifier = nexoController.getNexoIdentifier();
            if (listener != null) {
                // Step 0 starts at 0 percent before any connection attempt, so the UI shows
                // progress even if connecting takes long.
                listener.onExecutionProgress(0, 0);
            }

            try {
                // The null check sits inside the try, so the RequestError thrown here still passes
                // through the finally block below.
                if (nexoBleDeviceIdentifier == null) {
                    throw new RequestError(RequestError.RequestErrorType.BLE_NOT_FOUND);
                }

                // Blocks until the device is connected. The float callback passes its value on
                // unchanged, while the DeviceTransferProgressInfo callback scales its normalized
                // 0..1 value by 100, because listener floats are treated as percentages by
                // commissionInBackground.
                DeviceConnectionController.getInstance(getContext()).getSync().establishConnectionForRequest(
                        nexoBleDeviceIdentifier, new ExecutionProgressListener() {
                            @Override
                            public void onExecutionProgress(float progressNormalized) {
                                if (listener != null)
                                listener.onExecutionProgress(currentStep[0], progressNormalized);
                            }

                            @Override
                            public void onExecutionProgress(DeviceTransferProgressInfo progressInfo) {
                                if (listener != null)
                                listener.onExecutionProgress(currentStep[0], (float) (progressInfo.getProgressNormalized() * 100.0));
                            }
                        }
                );
                // Marks the device as auto-commissioning for the duration of the flow. The finally
                // block moves it back to CONNECTED only if it is still in this state, so a state
                // change made by another part of the app during the flow is kept.
                DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoBleDeviceIdentifier,
                                NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING);

                // apply commissioning config
                if (listener != null) {
                    // Pre-increment both advances the shared counter and reports the new step at 0
                    // percent before the step's work begins.
                    listener.onExecutionProgress(++currentStep[0], 0);
                }

                // Writes customer and asset data to the device and fills the firmware version,
                // asset id and beacon config into config. This must happen before the cloud
                // commission call below so the cloud receives those values.
                applyCommissioningConfig(currentStep[0], nexoBleDeviceIdentifier, commissioningType, config, listener);

                // write commissioning data to cloud
                CloudController.getInstance(getContext()).commission(config);
                LocationControllerProvider.getInstance(getContext()).getSync().sendLocationEvents(true);
                // The check uses the commissioningType argument, not the type stored in device
                // info. For PARTIAL_OEM_COMMISSIONED and FULL_OEM_COMMISSIONED the sync state is
                // also left untouched here.
                if (commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED
                        && commissioningType != CommissioningType.FULL_OEM_COMMISSIONED) {
                    // data & matrix sync is skipped for OEM commissioned devices
                    // sync device data
                    if (listener != null) {
                        listener.onExecutionProgress(++currentStep[0], 0);
                    }
                    // Data sync progress is reported under step 2, the value just set above.
                    CommissioningController.this.syncDeviceData(currentStep[0], nexoBleDeviceIdentifier, listener);

                    // update parameters
                    if (listener != null) {
                        listener.onExecutionProgress(++currentStep[0], 0);
                    }
                    // Applies the parameters saved by an earlier decommission of the same asset id
                    // if both parameters and matrix exist for it. Otherwise it reads the
                    // parameters currently on the device.
                    CommissioningController.this.updateDeviceParameters(currentStep[0], nexoBleDeviceIdentifier, config.getCooler().getCustomerAssetId(), listener);
                    // got final parameters from device, so we can sync device data as one set
                    DeviceInfoController.getInstance(getContext()).getSync().updateSyncState(nexoBleDeviceIdentifier,
                            NexoDeviceInfo.NexoSyncState.SYNCED);
                }

                if (listener != null) {
                    // Final step at 100 percent. commissionInBackground remembers this step and
                    // reports its success on it.
                    listener.onExecutionProgress(++currentStep[0], 100);
                }
            } catch (NexoBleError e) {
                        // Only NexoBleError is converted here. A RequestError raised by any step
                        // propagates unchanged, after the finally block has run.
                        throw NexoBleErrorHandler.handleBleError(getContext(), nexoBleDeviceIdentifier, e);
            } finally {
                // Runs on success and failure alike, so a device left in AUTO_COMMISSIONING by
                // this flow is returned to CONNECTED before the method exits.
                if (DeviceInfoController.getInstance(getContext()).getSync().getDeviceState(nexoBleDeviceIdentifier) == NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING) {
                    DeviceInfoController.getInstance(getContext()).getSync().updateDeviceState(nexoBleDeviceIdentifier,
                            NexoDeviceInfo.NexoDeviceState.CONNECTED);
                }

                if (silent) {
                    // silent commissioning disconnects the device once done
                    DeviceConnectionController.getInstance(getContext()).requestDisconnectDevice(
                            nexoBleDeviceIdentifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED, RoomLogController.OperationCause.BACKGROUND_SYNC_FINISHED
                    );
                }

                // Flushes cloud calls queued during commissioning, and runs even when a device
                // step failed, so queued work is not held back by a BLE error.
                CloudController.getInstance(getContext()).executeCachedCalls(false);
            }
        }

        /**
         * Writes only the encoded asset block to the device. It does no connection handling, no
         * progress reporting and no local state update. Callers update device info themselves, as
         * updateMetadataAndDevice does right after calling it.
         */
        public void commissionRawOnly(NexoIdentifier nexoBleDeviceIdentifier, String customerAssetId, int customerId,
            CommissioningType commissioningType) throws NexoBleError {
            ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext())
                .setAssetRaw(nexoBleDeviceIdentifier, encodeAssetData(customerAssetId, customerId, commissioningType, nexoBleDeviceIdentifier));
        }

        /**
         * Reads the asset block currently stored on the device through the procedure manager for
         * its identifier.
         */
        public AssetData getAssetData(NexoIdentifier nexoBleDeviceIdentifier) throws NexoBleError {
            return ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).getAssetData(nexoBleDeviceIdentifier);
        }

        /**
         * Only NEXO_NODE devices are asked for their real installation state. Every other type is
         * reported as INSTALLED at 100 progress without any BLE traffic.
         */
        public NodeState getNodeState(NexoIdentifier nexoBleDeviceIdentifier) throws NexoBleError {
            if (nexoBleDeviceIdentifier.getNexoType() == NexoDeviceInfo.NexoType.NEXO_NODE) {
                return ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).getNodeStatus(nexoBleDeviceIdentifier);
            } else {
                NodeState nodeState = new NodeState();
                nodeState.setProgress(100);
                nodeState.setState(NodeState.State.INSTALLED);
                return nodeState;
            }
        }

        /**
         * Re-encodes the owner field with the current OEM scheme only when the device still holds
         * the old format. The stored marker selects PARTIAL_OEM_COMMISSIONED when it equals
         * partialOemMarker, and any other marker value is rewritten as FULL_OEM_COMMISSIONED.
         */
        public void updateOemCustomerIdEncoding(NexoIdentifier nexoBleDeviceIdentifier, AssetData assetData) throws NexoBleError {
            if (assetData.isCustomerIdInOldOemFormat()) {
                ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext())
                    .setAssetRaw(nexoBleDeviceIdentifier,
                        encodeAssetData(assetData.getAssetId(), assetData.getCustomerId(),
                            assetData.getCommissioningTypeMarker() == partialOemMarker
                                ? CommissioningType.PARTIAL_OEM_COMMISSIONED : CommissioningType.FULL_OEM_COMMISSIONED, nexoBleDeviceIdentifier));
            }
        }

        /**
         * Resets the saved parameters and their cloud flag so they are not applied again at the
         * next commissioning. The raw matrix stays in the config. The map is written back with
         * setAndUnlock and then persisted with save.
         */
        void clearSavedParameters(String customerAssetId) {
            DecommissionConfigStorage configMap = DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).getAndLock();
            DecommissioningConfig config = getOrCreateConfig(configMap, customerAssetId);
            config.setSavedParameters(null);
            config.setSavedParametersFromCloud(false);
            DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).setAndUnlock(configMap);
            DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).save();
        }

        private String getAuthenticatedUserEmail() {
            return CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getEmail();
        }

        /**
         * True only when both a non-empty parameter list and a non-empty raw matrix are stored. A
         * cloud download in downloadDeviceConfig sets parameters but no matrix, so a cloud
         * download alone is not enough.
         */
        boolean hasSavedParameters(String customerAssetId) {
            try {
                DecommissionConfigStorage configMap = DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).getAndLock();
                // Reads the map directly instead of through getOrCreateConfig, so asking about an
                // unknown asset id creates no config entry.
                DecommissioningConfig config = configMap.getStorageMap().get(customerAssetId);
                return config != null && config.getSavedParameters() != null && config.getSavedParameters().size() > 0
                        && config.getRawMatrix() != null && config.getRawMatrix().length > 0;
            } finally {
                DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
            }
        }

        /**
         * Fresh means saved within CONFIG_COMMISSIONING_PACKAGE_FRESH_EXPIRATION_SECONDS. With 600
         * seconds, for example, a bundle saved at time t ms counts as fresh until t + 600000 ms. A
         * missing bundle or a missing save date counts as not fresh.
         */
        private boolean isCommissioningPackageFresh() {
            try {
                CommissioningPackageBundle commissioningPackageBundle = CommissioningPackageCache.getInstance(getContext(), getAuthenticatedUserEmail()).getAndLock();
                return commissioningPackageBundle != null && commissioningPackageBundle.getSaveDate() != null
                        && commissioningPackageBundle.getSaveDate().getTime() + getResources().getInteger(
                            R.integer.CONFIG_COMMISSIONING_PACKAGE_FRESH_EXPIRATION_SECONDS) * 1000 > new Date().getTime();
            } finally {
                CommissioningPackageCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
            }
        }

        /**
         * Stores parameters for an asset in the decommissioning config cache, together with the
         * raw matrix when read from a device. A non-null identifier reads both over BLE. A null
         * identifier fetches parameter values from the cloud by asset id. The cache lock is taken
         * first and held through the whole download, and the finally block releases it if any step
         * throws.
         */
        void downloadDeviceConfig(final NexoIdentifier nexoIdentifier, String customerAssetId, int loadingRequestId,
                                  final DeviceTransferProgressListener deviceTransferProgressListener) throws RequestError {
            try {
                DecommissionConfigStorage configMap = DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).getAndLock();
                DecommissioningConfig config = getOrCreateConfig(configMap, customerAssetId);

                if (nexoIdentifier != null) {
                    // download from device
                    final DeviceTransferProgressProcessor progressProcessor =
                        new DeviceTransferProgressProcessor(deviceTransferProgressListener, nexoIdentifier.getControllerGeneration());
                    progressProcessor.addParametersDownloadStage(
                            DeviceParameterReader.getInstance(getContext(), nexoIdentifier).getParametersList().size()
                    );
                    progressProcessor.addMatrixDownloadStage();

                    List<NexoParameter> parameterList;
                    // GEN2 reports progress in bytes and may revise the expected total during the
                    // transfer. Other generations report packet indices, which
                    // acknowledgeSinglePackets converts.
                    if (nexoIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
                        parameterList = DeviceDataController.getInstance(getContext()).getSync()
                            .downloadParameterListGen2(nexoIdentifier, loadingRequestId,
                                new NexoProcedureCommand.MultipacketProgressCallback() {
                                    @Override
                                    public void onDownloadProgress(int totalBytesTransferred, int totalBytesToTransfer) {
                                        progressProcessor.acknowledgeTransferredBytes(totalBytesTransferred);
                                        progressProcessor.updateTotalBytesNumber(totalBytesToTransfer);
                                    }
                                    @Override
                                    public void onUploadProgress(float progressNormalized) {}
                                }
                            );
                    } else {
                        parameterList = DeviceDataController.getInstance(getContext()).getSync().downloadParameterListGen1
                                (nexoIdentifier, loadingRequestId, (totalPacketIndex, packetCount)
                                        -> acknowledgeSinglePackets(progressProcessor, totalPacketIndex, packetCount));
                    }
                    progressProcessor.acknowledgeStageFinished();
                    config.setSavedParameters(parameterList);
                    // Marks the list as read from the device rather than from the cloud.
                    config.setSavedParametersFromCloud(false);

                    // A BLE error while reading the matrix becomes a RequestError. The finally
                    // block then releases the lock without writing the parameters already set on
                    // the config back to the cache.
                    try {
                        byte[] rawMatrix = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext())
                                .getMatrix(nexoIdentifier, new NexoProcedureCommand.MultipacketProgressCallback() {
                                    @Override
                                    public void onDownloadProgress(int totalBytesTransferred, int totalBytesToTransfer) {
                                        progressProcessor.acknowledgeTransferredBytes(totalBytesTransferred);
                                    }
                                    @Override
                                    public void onUploadProgress(float progressNormalized) {}
                                });
                        progressProcessor.acknowledgeStageFinished();
                        // The matrix is stored only after its read finished, so the config never
                        // holds a partial matrix.
                        config.setRawMatrix(rawMatrix);
                    } catch (NexoBleError e) {
                        throw NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, e);
                    }

                    // The config is written back and persisted only after both downloads succeed.
                    DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).setAndUnlock(configMap);
                    DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).save();
                } else {
                    // download from cloud
                    List<ParameterValue> parameterValues = CloudApiManager.getInstance(getContext()).getDeviceParameters(
                        CloudController.getInstance(getContext()).getBearerToken(), customerAssetId);
                    // Cloud values are indexed by firmware code, which is matched against
                    // NexoParameter ids below. Entries with a firmware code of 0 or less are
                    // skipped and cannot match any parameter.
                    SparseIntArray firmwareCodeToParameterValue = new SparseIntArray();
                    SparseArray<String> firmwareCodeToLabel = new SparseArray<>();
                    for (ParameterValue parameterValue : parameterValues) {
                        if (parameterValue.getFirmwareCode() > 0) {
                            firmwareCodeToParameterValue.put(parameterValue.getFirmwareCode(), parameterValue.getRawValue());
                            firmwareCodeToLabel.put(parameterValue.getFirmwareCode(), parameterValue.getCode());
                        }
                    }

                    // Starts from the full list of parameters the reader knows, then keeps only
                    // those the cloud supplied. The list is modified in place.
                    List<NexoParameter> knownNexoParameters =
                        DeviceParameterReader.getInstance(getContext(), nexoIdentifier).getParametersList();

                    Iterator<NexoParameter> knownNexoParameterIterator = knownNexoParameters.iterator();
                    while (knownNexoParameterIterator.hasNext()) {
                        NexoParameter knownParameter = knownNexoParameterIterator.next();
                        // Integer.MIN_VALUE is the missing-key default, so a cloud raw value equal
                        // to MIN_VALUE is treated as absent. A parameter is kept only when both a
                        // value and a label exist for its id.
                        if (firmwareCodeToParameterValue.get(knownParameter.getId(), Integer.MIN_VALUE) != Integer.MIN_VALUE
                                && firmwareCodeToLabel.get(knownParameter.getId()) != null) {
                            knownParameter.setValue(firmwareCodeToParameterValue.get(knownParameter.getId()));
                            knownParameter.setCode(firmwareCodeToLabel.get(knownParameter.getId()));
                        } else { // didn't have value from cloud, so we need to remove this one
                            // Removes through the iterator, because removing from the list itself
                            // while iterating would throw ConcurrentModificationException.
                            knownNexoParameterIterator.remove();
                        }
                    }

                    config.setSavedParameters(knownNexoParameters);
                    // Records the cloud origin. No raw matrix is set on this path, so
                    // hasSavedParameters depends on a matrix stored earlier.
                    config.setSavedParametersFromCloud(true);

                    DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).setAndUnlock(configMap);
                    DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).save();
                }
            } finally {
                DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
            }
        }

        /**
         * Converts a packet index into a count of single packets acknowledged. Index 4 gives (4 +
         * 1) * 2 = 10.
         */
        private static void acknowledgeSinglePackets(DeviceTransferProgressProcessor progressProcessor, int totalPacketIndex, int packetCount) {
            progressProcessor.acknowledgeTransferredSinglePackets((totalPacketIndex + 1) * 2);
        }

        /**
         * Records the device serial number for an asset so it stays with the decommissioning
         * config. The config is created if missing, then written back and persisted.
         */
        void setSerialNumber(String customerAssetId, String serialNumber) {
            try {
                DecommissionConfigStorage configMap = DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).getAndLock();
                DecommissioningConfig config = getOrCreateConfig(configMap, customerAssetId);
                config.setNexoSerialNumber(serialNumber);
                DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).setAndUnlock(configMap);
                DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).save();
            } finally {
                DecommissioningConfigCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
            }
        }

        /**
         * Returns the stored config for the asset, or creates one, sets its asset id and puts it
         * into the map. Callers must hold the cache lock, since the map may be modified. A null
         * asset id is used as a key like any other.
         */
        private DecommissioningConfig getOrCreateConfig(DecommissionConfigStorage configMap, String customerAssetId) {
            DecommissioningConfig config;
            if (!configMap.getStorageMap().containsKey(customerAssetId)) {
                config = new DecommissioningConfig();
                config.setCustomerAssetId(customerAssetId);
                configMap.getStorageMap().put(customerAssetId, config);
            } else {
                config = configMap.getStorageMap().get(customerAssetId);
            }
            return config;
        }

        /**
         * Resolves the commissioning package for the signed-in customer. Unless isFresh is set, a
         * cached bundle still within CONFIG_COMMISSIONING_PACKAGE_VALID_HOURS that contains the
         * customer is returned without a network call. Otherwise packages are downloaded, the
         * trusted customer list is refreshed and the bundle is cached with the current date. If
         * the download fails and throwOnFailure is false, the cached bundle is used instead.
         */
        private CommissioningPackage getCommissioningPackage(boolean isFresh, boolean includeTrustedCustomers, boolean throwOnFailure)
            throws RequestError {
            if (!isFresh) { // allow using commissioning package cache only if it's not explicitly fresh
                try {
                    CommissioningPackageBundle packageBundle = CommissioningPackageCache.getInstance(getContext(),
                            getAuthenticatedUserEmail()).getAndLock();

                    // Age check in milliseconds: hours * 60 * 60 * 1000. With 24 hours, a bundle
                    // saved at t stays valid until t + 86400000 ms.
                    if (packageBundle != null && packageBundle.getSaveDate() != null && packageBundle.getSaveDate().getTime()
                            + getResources().getInteger(R.integer.CONFIG_COMMISSIONING_PACKAGE_VALID_HOURS) * 60 * 60 * 1000 >
                            System.currentTimeMillis() && packageBundle.getCommissioningPackages() != null
                            && packageBundle.getCommissioningPackages().containsKey(getAuthenticatedCustomerId())) {
                        return packageBundle.getCommissioningPackages().get(getAuthenticatedCustomerId());
                    }
                } finally {
                    CommissioningPackageCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
                }
            }

            try {
                // A new bundle replaces the cached one as a whole, so packages of other customers
                // cached before are dropped.
                CommissioningPackageBundle newBundle = new CommissioningPackageBundle();
                newBundle.setCommissioningPackages(CloudApiManager.getInstance(getContext()).getRegularCommissioningPackages(
                        CredentialsController.getInstance(getContext()).getSync().getBearerToken(),
                        includeTrustedCustomers));
                // Trusted customers are refreshed with the same flag as the package download, so
                // both reflect the same includeTrustedCustomers choice.
                CredentialsController.getInstance(getContext()).getSync().downloadTrustedCustomers(
                        includeTrustedCustomers);
                // The save date is set only after both downloads succeed, so a failed fetch leaves
                // the previous bundle and its date in the cache.
                newBundle.setSaveDate(new Date());
                CommissioningPackageCache.getInstance(getContext(), getAuthenticatedUserEmail()).setAndUnlock(newBundle);
                CommissioningPackageCache.getInstance(getContext(), getAuthenticatedUserEmail()).save();

                if (newBundle.getCommissioningPackages() != null) {
                    // May still return null when the downloaded map has no entry for this
                    // customer.
                    return newBundle.getCommissioningPackages().get(getAuthenticatedCustomerId());
                } else {
                    return null;
                }
            } catch (RequestError requestError) {
                // The fallback skips the age check, so an expired cached package can be returned.
                // It returns null when nothing is cached for the customer.
                if (!throwOnFailure) { // allow cached commissioning package on failure
                    try {
                        CommissioningPackageBundle packageBundle = CommissioningPackageCache.getInstance(getContext(),
                                getAuthenticatedUserEmail()).getAndLock();
                        if (packageBundle != null && packageBundle.getCommissioningPackages() != null) {
                            return packageBundle.getCommissioningPackages().get(getAuthenticatedCustomerId());
                        } else {
                            return null;
                        }
                    } finally {
                        CommissioningPackageCache.getInstance(getContext(), getAuthenticatedUserEmail()).unlock();
                    }
                } else {
                    // With throwOnFailure set, the cloud error reaches loadCommissioningPackage,
                    // which commits it as a request error.
                    throw requestError;
                }
            }
        }
    }

    /**
     * One sync facade per controller instance. Its methods read context and resources from the
     * enclosing instance.
     */
    private CommissioningControllerSync sync = new CommissioningControllerSync();

    /**
     * Cached associations between commissioning requests and devices.
     */
    private Map<NexoIdentifier, Integer> commissioningRequests;
    /**
     * Inverse of commissioningRequests, mapping request id to device. prepareAutoCommissioning
     * fills both maps together.
     */
    private Map<Integer, NexoIdentifier> devicesByRequest;

    /**
     * Config used for each auto-commissioning request, keyed by request id. postDeviceRequestEvent
     * reads it back for the device event.
     */
    private HashMap<Integer, CommissioningConfig> configsByRequest;

    /**
     * Private so that instances come only from getInstance.
     */
    private CommissioningController(Context context) {
        super(context);
    }

    /**
     * These are instance field initializers, which run after super(context), so getResources
     * already has the context. They give the widths of the fields in the encoded asset block built
     * by encodeAssetData.
     */
    private final int assetDataDelimiterByteCount = getResources().
            getInteger(R.integer.CONFIG_ASSET_DATA_DELIMETER_BYTE_COUNT);
    private final int assetDataIdByteCount = getResources().
            getInteger(R.integer.CONFIG_ASSET_DATA_ID_BYTE_COUNT);
    private final int assetDataIdByteCountGen2 = getResources().
            getInteger(R.integer.CONFIG_ASSET_DATA_ID_BYTE_COUNT_GEN_2);
    private final int assetDataIdLeadingZerosByteCount = getResources().
            getInteger(R.integer.CONFIG_ASSET_DATA_ID_LEADING_ZEROS_BYTE_COUNT);
    private final int assetDataOwnerIdByteCount = getResources().
            getInteger(R.integer.CONFIG_ASSET_DATA_OWNER_ID_BYTE_COUNT);


    /**
     * OEM markers are stored as one byte. The cast keeps only the low 8 bits of the resource
     * value, which is also what updateOemCustomerIdEncoding compares against.
     */
    private final byte partialOemMarker = (byte) getResources().
            getInteger(R.integer.CONFIG_COMMISSIONING_PARTIAL_OEM_MARKER);
    private final byte fullOemMarker = (byte) getResources().
            getInteger(R.integer.CONFIG_COMMISSIONING_FULL_OEM_MARKER);
    /**
     * Divisor and offset of the two-byte OEM owner encoding in encodeAssetData.
     */
    private final int oemCustomerIdEncodingCharactersCount = getResources().
            getInteger(R.integer.CONFIG_OEM_COMMISSIONING_CUSTOMER_ID_ENCODING_CHARACTERS_COUNT);
    private final int oemCustomerIdEncodingFirstCharacterIndex = getResources().
            getInteger(R.integer.CONFIG_OEM_COMMISSIONING_CUSTOMER_ID_ENCODING_FIRST_CHARACTER_INDEX);


    /**
     * Null-safe forwarder for lambdas whose listener may be absent.
     */
    private static void reportExecutionProgress(ExecutionProgressWithStepsListener progressListener,
                                                int executionStep, DeviceTransferProgressInfo singleStepProgress) {
        if (progressListener != null) {
            progressListener.onExecutionProgress(executionStep, singleStepProgress);
        }
    }

    /**
     * Not synchronized. The instance is created on the first call, and that call's context is
     * kept.
     */
    public static CommissioningController getInstance(Context context) {
        if (instance == null) {
            instance = new CommissioningController(context);
        }

        return instance;
    }


    /**
     * @return currently active device in commissioning requests
     */
    public Set<NexoIdentifier> getActiveDevices() {
        // Order follows the HashMap key order, not the order requests were made.
        Set<NexoIdentifier> activeDevices = new LinkedHashSet<>();
        for (NexoIdentifier identifier : commissioningRequests.keySet()) {
            // Only devices whose recorded request RequestManager still reports active are
            // included. Finished requests stay in the map but are skipped.
            if (RequestManager.getInstance().isActive(commissioningRequests.get(identifier))) {
                activeDevices.add(identifier);
            }
        }
        return activeDevices;
    }

    /**
     * Null when no commissioning request was recorded for the device.
     */
    public Integer getCommissioningNexoRequest(NexoIdentifier nexoBleDeviceIdentifier) {
        return commissioningRequests.get(nexoBleDeviceIdentifier);
    }

    public CommissioningControllerSync getSync() {
        return sync;
    }

    /**
     * Requires both a recorded request and RequestManager reporting it active.
     */
    public boolean hasActiveCommissioningNexoRequest(NexoIdentifier nexoBleDeviceIdentifier) {
        return commissioningRequests.containsKey(nexoBleDeviceIdentifier) &&
                RequestManager.getInstance().isActive(commissioningRequests.get(nexoBleDeviceIdentifier));
    }

    /**
     * True when no request is recorded for the device, or when the recorded one is no longer
     * active.
     */
    public boolean hasInactiveCommissioningNexoRequest(NexoIdentifier nexoBleDeviceIdentifier) {
        return commissioningRequests.get(nexoBleDeviceIdentifier) == null ||
                !RequestManager.getInstance().isActive(commissioningRequests.get(nexoBleDeviceIdentifier));
    }

    /**
     * Receives commissioning requests posted on the request bus once register has added this
     * controller.
     */
    @Subscribe
    public void onCommissioningRequest(Requests.CommissioningRequest request) {
        if (commissioningRequests.values().contains(request.getRequestId())) {
            request.getRequestState();
        }
    }

    /**
     * Builds an auto-commissioning config through OwnershipController and starts a silent
     * IN_STORE_COMMISSIONED request, so the device is disconnected when commissioning ends. It
     * then records device and request id in both directions and request id to config.
     */
    public void prepareAutoCommissioning(NexoIdentifier nexoBleDeviceIdentifier, String assetId) {
        CommissioningConfig config =
            OwnershipController.getInstance(getContext()).generateAutoCommissioningConfig(nexoBleDeviceIdentifier, assetId);
        // getInstance returns this same singleton here. The request id is known before the
        // background commissioning has started.
        CollectionsUtils.safeBiMapPut(this.commissioningRequests, this.devicesByRequest, nexoBleDeviceIdentifier,
            getInstance(getContext()).requestCommissioning(config, CommissioningType.IN_STORE_COMMISSIONED, true));
        // Looks the id up again from the map just filled, so the config is stored under the id
        // recorded for the device.
        this.configsByRequest.put(this.commissioningRequests.get(nexoBleDeviceIdentifier), config);
    }

    /**
     * Registers on the request bus, then creates the tracking maps. The map-based methods assume
     * this has been called.
     */
    public void register() {
        RequestManager.getInstance().register(this);
        initCaches();
    }

    /**
     * Posts the device event from the request executor rather than on the caller's thread.
     */
    public void requestBroadcastCommissioningState(final NexoIdentifier nexoBleDeviceIdentifier) {
        RequestManager.getInstance().getRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                postDeviceRequestEvent(nexoBleDeviceIdentifier);
            }
        });
    }

    /**
     * Commissioning runs on the device connection executor, the same one used for decommissioning.
     * The id is returned before the work starts.
     */
    public int requestCommissioning(final CommissioningConfig config, final CommissioningType commissioningType,
                                    final boolean silent) {
        // create request
        final CommissioningRequest request = RequestManager.getInstance().createRequest(CommissioningRequest.class);

        DeviceConnectionController.getInstance(getContext()).getDeviceConnectionExecutor().execute(new Runnable() {
            @Override
            public void run() {
                commissionInBackground(config, commissioningType, silent, request);
            }
        });

        return request.getRequestId();
    }

    /**
     * The outcome is delivered through the request. See loadCommissioningPackage for the meaning
     * of the success flag.
     */
    public int requestCommissioningPackage(boolean isFresh, boolean includeTrustedCustomers, boolean throwOnFailure) {
        final CommissioningPackageRequest request = RequestManager.getInstance().createRequest(CommissioningPackageRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(
                () -> loadCommissioningPackage(request, isFresh, includeTrustedCustomers, throwOnFailure));
        return request.getRequestId();
    }

    /**
     * Runs on the device connection executor like commissioning. The request id is returned
     * immediately.
     */
    public int requestDecommissioning(final NexoIdentifier nexoBleDeviceIdentifier, final String customerAssetId) {
        final DecommissioningRequest request = RequestManager.getInstance().createRequest(DecommissioningRequest.class);
        DeviceConnectionController.getInstance(getContext()).getDeviceConnectionExecutor().execute(new Runnable() {
            @Override
            public void run() {

                CommissioningController.this.decommissionDevice(request, nexoBleDeviceIdentifier, customerAssetId);
            }
        });
        return request.getRequestId();
    }

    public int requestMetadataBySerialNumbers(final List<String> serialNumbers) {
        final MetadataByAssetIdsRequest request = RequestManager.getInstance().createRequest(MetadataByAssetIdsRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadMetadataBySerialNumbers(request, serialNumbers);
            }
        });
        return request.getRequestId();
    }

    /**
     * Polling runs on the executor chosen by this identifier's tag, and keeps running there until
     * pollNodeState's loop ends.
     */
    public int requestNodeState(final NexoIdentifier nexoBleDeviceIdentifier) {
        final NodeStateRequest request = RequestManager.getInstance().createRequest(NodeStateRequest.class);
        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(nexoBleDeviceIdentifier.getTag()).execute(new Runnable() {
            @Override
            public void run() {
                pollNodeState(request, nexoBleDeviceIdentifier);
            }
        });
        return request.getRequestId();
    }

    /**
     * The stored params are later applied by updateDeviceParameters when the same asset id is
     * commissioned again.
     */
    public int requestStoreParamsInDecommissionConfig(final NexoIdentifier nexoBleDeviceIdentifier, final String customerAssetId) {
        final StoreParamsInDecommissionConfigRequest request = RequestManager.getInstance().createRequest(StoreParamsInDecommissionConfigRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                storeParamsInDecommissionConfig(request, nexoBleDeviceIdentifier, customerAssetId);
            }
        });
        return request.getRequestId();
    }

    public int requestUpdateMetadata(final NexoIdentifier nexoBleDeviceIdentifier, final MetadataInfo metadataInfo) {
        final UpdateMetadataRequest request = RequestManager.getInstance().createRequest(UpdateMetadataRequest.class);
        RequestManager.getInstance().getRequestExecutor().execute(new Runnable() {
            @Override
            public void run() {
                updateMetadataAndDevice(request, metadataInfo, nexoBleDeviceIdentifier);
            }
        });
        return request.getRequestId();
    }

    /**
     * Compares byte lengths from String.getBytes, not character counts, so a multi-byte character
     * counts more than once. EMS3000 uses the gen-2 id width and every other type the standard
     * width. A null id needs no trimming.
     */
    public boolean shouldTrimAssetId(String assetId, NexoIdentifier nexoBleDeviceIdentifier) {
        if (nexoBleDeviceIdentifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
            return assetId != null && assetId.getBytes().length > assetDataIdByteCountGen2;
        } else {
            return assetId != null && assetId.getBytes().length > assetDataIdByteCount;
        }
    }

    /**
     * Builds the String from the trimmed bytes with the platform default charset.
     */
    public String trimAssetIdAsString(String assetId, NexoIdentifier nexoBleDeviceIdentifier) {
        return new String(trimAssetIdBytes(assetId, nexoBleDeviceIdentifier));
    }

    public void unregister() {
        RequestManager.getInstance().unregister(this);
    }

    /**
     * Only in-store commissioned devices sync their data before decommissioning. Other types
     * report this step as finished at once.
     */
    private void syncDeviceDataForDecommission(final DecommissioningRequest request, int currentExecutionStep,
                                               final NexoIdentifier nexoBleDeviceIdentifier) throws NexoBleError {
        if (DeviceInfoController.getInstance(getContext()).getSync().getCommissioningType(nexoBleDeviceIdentifier) ==
                CommissioningType.IN_STORE_COMMISSIONED) {
            commitRequestLoading(request, currentExecutionStep, DeviceTransferProgressInfo.createStartingProgress());
            // Progress is reported under the current decommission step through
            // reportDecommissionProgress.
            DeviceDataController.getInstance(getContext()).getSync().syncData(nexoBleDeviceIdentifier,
                    progressInfo -> reportDecommissionProgress(request, currentExecutionStep, progressInfo),
                    SyncStats.SyncType.FOREGROUND, SyncRangeMode.REGULAR, true);
        } else {
            commitRequestLoading(request, currentExecutionStep, DeviceTransferProgressInfo.createFinishedProgress());
        }
    }

    /**
     * Creates new empty maps, so calling register again discards any request tracking held before.
     */
    private void initCaches() {
        this.devicesByRequest = new HashMap<>();
        this.commissioningRequests = new HashMap<>();
        this.configsByRequest = new HashMap<>();
    }

    private void postDeviceRequestEvent(NexoIdentifier nexoBleDeviceIdentifier) {
        Integer commissioningRequestId = this.commissioningRequests.get(nexoBleDeviceIdentifier);
        // When the device has no active request, id 0 is posted together with whatever config is
        // stored under 0.
        if (commissioningRequestId == null ||
                !RequestManager.getInstance().isActive(commissioningRequestId)) {
            commissioningRequestId = 0;
        }

        RequestManager.getInstance().postEvent(Event.createDeviceManagerCommissioningController(
                configsByRequest.get(commissioningRequestId), commissioningRequestId));
    }

    /**
     * For loading of CommissioningPackage by the given CommissioningPackageRequest
     *
     * @param request CommissioningPackageRequest for the loaded CP
     * @param isFresh control whether CP should be fresh
     * @param includeTrustedCustomers control if trusted customers should be included in CP
     */
    private void loadCommissioningPackage(final CommissioningPackageRequest request, final boolean isFresh,
                                          final boolean includeTrustedCustomers, final boolean throwOnFailure) {
        // commit immediately first loading step as not waiting
        commitRequestLoading(request);

        // The success flag is true when a package exists and either freshness was not asked for or
        // the cached bundle is still within the fresh window. For example, isFresh set and a
        // package downloaded seconds ago inside a 600-second window gives true.
        try {
            CommissioningPackage commissioningPackage =
                    getSync().getCommissioningPackage(isFresh, includeTrustedCustomers, throwOnFailure);
            commitRequestSuccess(request, commissioningPackage, (commissioningPackage != null && (!isFresh || getSync().isCommissioningPackageFresh())));
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }
    }

    /**
     * The raw List is passed unchanged to the cloud lookup, and its result becomes the request's
     * success value.
     */
    private void loadMetadataBySerialNumbers(final MetadataByAssetIdsRequest request, final List serialNumbers) {
        // commit immediately first loading step as not waiting
        commitRequestLoading(request);

        try {
            commitRequestSuccess(request, CloudApiManager.getInstance(getContext()).getMetadataBySerialNumbers(
                    CredentialsController.getInstance(getContext()).getSync().getBearerToken(), serialNumbers));
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }
    }

    /**
     * Updates metadata in the cloud first. When the device is connected and its commissioning type
     * is known, it then rewrites the device asset block with the new asset id and mirrors that
     * into ownership and device info. A disconnected device ends in BLE_DISCONNECTED, and an
     * unknown device or type ends in NOT_FOUND; the cloud update has already been made in those
     * cases.
     */
    private void updateMetadataAndDevice(final UpdateMetadataRequest request, final MetadataInfo metadataInfo,
                                         final NexoIdentifier nexoBleDeviceIdentifier) {
        // commit immediately first loading step as not waiting
        commitRequestLoading(request);

        try {
            CloudApiManager.getInstance(getContext()).updateMetadata(
                    CredentialsController.getInstance(getContext()).getSync().getBearerToken(), metadataInfo);

            NexoDeviceInfo nexoDeviceInfo = DeviceInfoController.getInstance(getContext()).getSync()
                    .retrieveNexoDeviceInfo(nexoBleDeviceIdentifier);
            if (nexoDeviceInfo != null) {
                if (nexoDeviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
                    int customerId = CredentialsController.getInstance(getContext()).getSync().getAuthenticatedUser().getCustomerId();
                    // A null result means no commissioning type is available for the device, which
                    // leads to NOT_FOUND below.
                    CommissioningType commissioningType = ExpiringData.getValueSafely(nexoDeviceInfo.getCommissioningType());
                    if (commissioningType != null) {
                        // The type already stored on the device is kept, so only the asset id and
                        // owner change on the device.
                        getSync().commissionRawOnly(nexoBleDeviceIdentifier, metadataInfo.getCustomerAssetId(),
                                customerId, commissioningType);
                        OwnershipController.getInstance(getContext()).getSync().updateOwnershipInfo(customerId, nexoBleDeviceIdentifier,
                                metadataInfo.getCustomerAssetId());

                        // Local device info is updated only after the BLE write succeeded, so a
                        // failed write leaves it unchanged.
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(nexoBleDeviceIdentifier, metadataInfo.getCustomerAssetId());
                        DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoBleDeviceIdentifier, customerId);
                        DeviceInfoController.getInstance(getContext()).getSync().updateCommissioningType(nexoBleDeviceIdentifier, commissioningType);

                        commitRequestSuccess(request, metadataInfo);
                    } else {
                        commitRequestError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND, nexoBleDeviceIdentifier));
                    }
                } else {
                    commitRequestError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, nexoBleDeviceIdentifier));
                }
            } else {
                commitRequestError(request, new RequestError(RequestError.RequestErrorType.NOT_FOUND, nexoBleDeviceIdentifier));
            }
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        } catch (NexoBleError e) {
            commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), nexoBleDeviceIdentifier, e));
        }
    }

    /**
     * Stores device config with params and matrix in the decommissioning config cache.
     * Reads the params from the device if an identifier is given and otherwise retrieves them from cloud
     *
     * @param request request for data
     * @param nexoBleDeviceIdentifier identifier of the decommissioned device
     */
    private void storeParamsInDecommissionConfig(final StoreParamsInDecommissionConfigRequest request,
                                                 final NexoIdentifier nexoBleDeviceIdentifier,
                                                 final String localCustomerAssetId) {
        // commit immediately first loading step as not waiting
        commitRequestLoading(request, DeviceTransferProgressInfo.createStartingProgress());

        // The request id is passed as the loading id for the device download, and progress updates
        // are committed on the same request.
        try {
            getSync().downloadDeviceConfig(nexoBleDeviceIdentifier, localCustomerAssetId, request.getRequestId(),
                    progressInfo -> reportStoreParamsProgress(request, progressInfo));
            commitRequestSuccess(request, DeviceTransferProgressInfo.createFinishedProgress());
        } catch (RequestError requestError) {
            commitRequestError(request, requestError);
        }

    }

    private void reportStoreParamsProgress(StoreParamsInDecommissionConfigRequest request,
                                           DeviceTransferProgressInfo progressInfo) {
        commitRequestLoading(request, progressInfo);
    }

    /**
     * Adapts the (step, percent) listener to the request. Float progress is divided by 100 to give
     * a normalized value, and the last reported step is remembered so the success is committed on
     * that step.
     */
    private void commissionInBackground(final CommissioningConfig config, final CommissioningType commissioningType,
                                        final boolean silent, final CommissioningRequest request) {
        try {
            final int[] currentExecutionStep = new int[] { 0 };

            getSync().commissionController(config, commissioningType, silent,new ExecutionProgressWithStepsListener() {
                @Override
                public void onExecutionProgress(int executionStep, float stageProgressNormalized) {
                    commitRequestLoading(request, config.getNexoController().getNexoIdentifier(),
                            executionStep, new DeviceTransferProgressInfo(stageProgressNormalized/100));
                    currentExecutionStep[0] = executionStep;
                }

                @Override
                public void onExecutionProgress(int executionStep, DeviceTransferProgressInfo deviceTransferProgressInfo) {
                    commitRequestLoading(request, config.getNexoController().getNexoIdentifier(),
                            executionStep, deviceTransferProgressInfo);
                    currentExecutionStep[0] = executionStep;
                }
            });

            // Without a listener call the step stays 0, but here a listener is always passed, so
            // the final step from commissionController is used.
            commitRequestSuccess(request, config.getNexoController().getNexoIdentifier(),
                    currentExecutionStep[0], DeviceTransferProgressInfo.createFinishedProgress());
        } catch (RequestError e) {
            commitRequestError(request, e);
        }
    }

    /**
     * Sync progress from the device is reported under the given step.
     */
    private void syncDeviceData(int currentExecutionStep, final NexoIdentifier nexoBleDeviceIdentifier,
                                final ExecutionProgressWithStepsListener progressListener) throws NexoBleError {
        DeviceDataController.getInstance(getContext()).getSync().syncData(nexoBleDeviceIdentifier,
                progressInfo -> reportExecutionProgress(progressListener, currentExecutionStep, progressInfo),
                SyncStats.SyncType.FOREGROUND, SyncRangeMode.REGULAR, false);
    }

    /**
     * If an earlier decommission stored both parameters and a matrix for this asset id, the saved
     * parameters are written to the device. Otherwise the device's own parameters are read. A
     * NexoBleError on the write path becomes a RequestError.
     */
    private void updateDeviceParameters(final int currentExecutionStep, final NexoIdentifier nexoBleDeviceIdentifier,
                                        final String customerAssetId, final ExecutionProgressWithStepsListener progressListener)
            throws RequestError {
        if (getSync().hasSavedParameters(customerAssetId)) {
            // update parameters from saved decommission config
            List<NexoParameter> parameterList = getSync().getSavedParameters2(customerAssetId);
            try {
                DeviceDataController.getInstance(getContext()).getSync().updateNexoParameterList(
                        nexoBleDeviceIdentifier, parameterList, true, new ExecutionProgressListener() {
                    @Override
                    public void onExecutionProgress(final float progressNormalized) {
                        progressListener.onExecutionProgress(currentExecutionStep, progressNormalized);
                    }

                    @Override
                    public void onExecutionProgress(DeviceTransferProgressInfo progressInfo) {
                        progressListener.onExecutionProgress(currentExecutionStep, progressInfo);
                    }
                });
                // Forces 100 percent for the step once the write returns, whatever the last
                // reported value was.
                progressListener.onExecutionProgress(currentExecutionStep, 100);
                getSync().clearSavedParameters(customerAssetId); // clear only once we're sure they are applied
            } catch (NexoBleError nexoBleError) {
                throw NexoBleErrorHandler.handleBleError(getContext(), nexoBleDeviceIdentifier, nexoBleError);
            }
        } else {
            // sync parameters from device
            DeviceDataController.getInstance(getContext()).getSync().syncParameters(nexoBleDeviceIdentifier,
                    progressInfo -> forwardExecutionProgress(progressListener, currentExecutionStep, progressInfo));
        }
    }

    /**
     * Null-safe forwarder used by the parameter sync lambda.
     */
    private static void forwardExecutionProgress(ExecutionProgressWithStepsListener progressListener,
                                                int currentExecutionStep, DeviceTransferProgressInfo progressInfo) {
        if (progressListener != null) {
            progressListener.onExecutionProgress(currentExecutionStep, progressInfo);
        }
    }

    /**
     * Set customerId and assetId (including record of owner id) on the nexo device and in the local device info.
     * @param nexoIdentifier Which device to set values on.
     * @param config CommissioningConfig with the cooler and NexoController objects containing the data.
     * @throws NexoBleError on failure.
     */
    private void applyCommissioningConfig(final int currentExecutionStep, final NexoIdentifier nexoIdentifier,
            CommissioningType commissioningType, CommissioningConfig config,
            ExecutionProgressWithStepsListener progressListener) throws NexoBleError, RequestError {

        // A positive customer id in the config wins. Zero or a negative id falls back to the
        // signed-in user's details.
        int customerId;
        if (config.getCustomerId() > 0) {
            customerId = config.getCustomerId();
        } else {
            customerId = CredentialsController.getInstance(getContext()).getSync().getUserDetails().getCustomerId();
        }

        // EMS3000 devices also get customer and type through setCustomer, before the asset block
        // is written.
        if (nexoIdentifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
            ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext()).setCustomer(nexoIdentifier, customerId, commissioningType);
        }
        // The asset block carries asset id, delimiter and owner in the layout chosen by
        // encodeAssetData for this device type.
        ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext()).setAssetRaw(
                nexoIdentifier, encodeAssetData(config.getCooler().getCustomerAssetId(), customerId, commissioningType, nexoIdentifier));

        // Four sub-steps reported as 100 * n / 4, that is 25, 50, 75 and 100 percent within the
        // current step.
        int executionStep = 0;

        if (progressListener != null) {
            progressListener.onExecutionProgress(currentExecutionStep, 100f * ++executionStep/4);
        }

        // Local device info mirrors what was just written to the device: asset id, owner id and
        // type.
        DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(
            nexoIdentifier, config.getCooler().getCustomerAssetId());
        DeviceInfoController.getInstance(getContext()).getSync().updateAssetOwnerId(nexoIdentifier,
        customerId);
        DeviceInfoController.getInstance(getContext()).getSync().updateCommissioningType(nexoIdentifier, commissioningType);
        // Partial OEM and decommissioned devices keep their sync state. Other types are marked
        // UNSYNCED until commissionController sets SYNCED after the parameter step.
        if (commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED
                && commissioningType != CommissioningType.DECOMMISSIONED) {
            DeviceInfoController.getInstance(getContext()).getSync().updateSyncState(nexoIdentifier, NexoDeviceInfo.NexoSyncState.UNSYNCED);
        }

        if (progressListener != null) {
            progressListener.onExecutionProgress(currentExecutionStep, 100f * ++executionStep/4);
        }

        // Beacon config is read from the device and placed on config for the cloud commission call
        // that follows.
        if (commissioningType != CommissioningType.PARTIAL_OEM_COMMISSIONED) {
            // partial OEM commissioning leaves the beacon config unset
            config.setBeacon(ProceduresManagerProvider.getProcedureManager(
                    nexoIdentifier, getContext()).getBeaconConfig(nexoIdentifier));
        }

        if (progressListener != null) {
            progressListener.onExecutionProgress(currentExecutionStep, 100f * ++executionStep/4);
        }

        // Firmware version and asset id are placed on the controller data that
        // commissionController sends to the cloud next.
        config.getNexoController().setFirmwareVersion(
                ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext()).
                        getDeviceFirmwareVersion(nexoIdentifier));
        config.getNexoController().setCustomerAssetId(config.getCooler().getCustomerAssetId());

        if (progressListener != null) {
            progressListener.onExecutionProgress(currentExecutionStep, 100f * ++executionStep/4);
        }
    }

    /**
     * Decommissions in numbered steps: 1 data sync, 2 marker reset, 3 asset and location clearing,
     * 4 success. The cloud decommission is only queued. The finally block flushes the queue even
     * when a BLE step fails.
     */
    private void decommissionDevice(DecommissioningRequest request, final NexoIdentifier nexoBleDeviceIdentifier,
                                    final String customerAssetId) {
        // Step 0 at starting progress is committed before any BLE work, so the request shows
        // loading immediately.
        commitRequestLoading(request, 0, DeviceTransferProgressInfo.createStartingProgress());

        int[] executionStep = new int[] { 0 };
        try {
            syncDeviceDataForDecommission(request, ++executionStep[0], nexoBleDeviceIdentifier);
            clearMarkers(request, ++executionStep[0], nexoBleDeviceIdentifier);
            clearAssetAndLocation(request, ++executionStep[0], nexoBleDeviceIdentifier, customerAssetId);

            // the queued cloud calls are executed in the finally block
            NexoController nexoController =
                    DeviceInfoController.getInstance(getContext()).getSync().generateNexoControllerData(nexoBleDeviceIdentifier);
            // The controller data is generated from device info after clearAssetAndLocation
            // updated it, so it reflects the cleared state.
            CloudController.getInstance(getContext()).enqueueDecommissionToCloud(nexoController, customerAssetId);

            commitRequestSuccess(request, ++executionStep[0], DeviceTransferProgressInfo.createFinishedProgress());
        } catch (NexoBleError nexoBleError) {
            // A BLE error at any step ends the flow there. The later steps are skipped and the
            // cloud decommission is not queued.
            commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), nexoBleDeviceIdentifier, nexoBleError));
        } finally {
            CloudController.getInstance(getContext()).executeCachedCalls(false);
        }
    }

    private void reportDecommissionProgress(DecommissioningRequest request, int currentExecutionStep,
                                            DeviceTransferProgressInfo progressInfo) {
        commitRequestLoading(request, currentExecutionStep, progressInfo);
    }

    /**
     * For in-store devices, writes 0 to eight fixed marker ids, committing progress before each
     * write: 0, 1/8 up to 7/8, then finished. Other types finish at once.
     */
    private void clearMarkers(DecommissioningRequest request, int currentExecutionStep,
                              NexoIdentifier nexoBleDeviceIdentifier) throws NexoBleError {
        if (DeviceInfoController.getInstance(getContext()).getSync().getCommissioningType(nexoBleDeviceIdentifier) ==
                CommissioningType.IN_STORE_COMMISSIONED) {
            // set 8 markers to be cleared in total
            int markersCount = 8;
            // The ids are written in array order. markersCount must not exceed the array length.
            int[] markerIds = new int[] {11, 12, 13, 8, 9, 7, 83, 4};

            for (int i = 0; i < markersCount; i++) {
                commitRequestLoading(request, currentExecutionStep,
                        new DeviceTransferProgressInfo(1f * i/markersCount));
                ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).
                        setMarker(nexoBleDeviceIdentifier, markerIds[i], 0);
            }
            commitRequestLoading(request, currentExecutionStep, DeviceTransferProgressInfo.createFinishedProgress());
        } else {
            commitRequestLoading(request, currentExecutionStep, DeviceTransferProgressInfo.createFinishedProgress());
        }
    }

    /**
     * Clears asset data on the device, then in local device info, sends location events and stores
     * the device serial number in the decommissioning config. It reports 1/3, 2/3 and 3/3 of the
     * current step.
     */
    private void clearAssetAndLocation(DecommissioningRequest request, int currentExecutionStep,
                                       NexoIdentifier nexoBleDeviceIdentifier, String customerAssetId) throws NexoBleError {
        // Clear asset-related data.
        if (nexoBleDeviceIdentifier.getNexoType() != NexoDeviceInfo.NexoType.EMS3000) {
            // Non-EMS3000 devices use a dedicated clear procedure. EMS3000 devices get customer 0
            // with type DECOMMISSIONED and a null raw asset, bypassing encodeAssetData.
            ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).clearAsset(nexoBleDeviceIdentifier);
        } else {
            ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).
                    setCustomer(nexoBleDeviceIdentifier, 0, CommissioningType.DECOMMISSIONED);
            ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).
                    setAssetRaw(nexoBleDeviceIdentifier, null);
        }
        final int progressPhases = 3;
        commitRequestLoading(request, currentExecutionStep, new DeviceTransferProgressInfo(1f /progressPhases));
        // Clear asset in device database and update decommissioned commissioning type
        DeviceInfoController.getInstance(getContext()).getSync().updateAssetId(nexoBleDeviceIdentifier, null);
        DeviceInfoController.getInstance(getContext()).getSync().updateCommissioningType(
                nexoBleDeviceIdentifier, CommissioningType.DECOMMISSIONED);

        LocationControllerProvider.getInstance(getContext()).getSync().sendLocationEvents(false);
        commitRequestLoading(request, currentExecutionStep, new DeviceTransferProgressInfo(2f /progressPhases));

        // remember device serial number in the decommission config
        getSync().setSerialNumber(customerAssetId, nexoBleDeviceIdentifier.getSerialNumber());
        commitRequestLoading(request, currentExecutionStep, new DeviceTransferProgressInfo(((float)progressPhases)/progressPhases));
    }

    /**
     * Polls the node state until installing ends, the request stops being active, or an error
     * occurs. Each pass stores the state in device info. While installing, it commits a loading
     * update and waits BLE_NODE_STATUS_CHECK_RATE_SECONDS * 1000 ms before the next pass. A null
     * state ends with BLE_NOT_FOUND, and any other non-installing state ends with success.
     */
    private void pollNodeState(final NodeStateRequest request, final NexoIdentifier nexoBleDeviceIdentifier) {
        boolean progress;
        commitRequestLoading(request, DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoBleDeviceIdentifier));
        do {
            // Checked at the top of each pass, so a request that is no longer active stops polling
            // without another BLE read.
            if (!RequestManager.getInstance().isActive(request.getRequestId())) {
                break;
            }
            progress = false;
            try {
                NodeState state = getSync().getNodeState(nexoBleDeviceIdentifier);
                DeviceInfoController.getInstance(getContext()).getSync().updateNexoNodeState(nexoBleDeviceIdentifier, state);

                // The firmware version is refreshed once the node reports INSTALLED.
                if (state != null && state.getState() == NodeState.State.INSTALLED) {
                    DeviceInfoController.getInstance(getContext()).getSync().updateFirmwareVersion(
                            nexoBleDeviceIdentifier,
                            ProceduresManagerProvider.getProcedureManager(nexoBleDeviceIdentifier, getContext()).
                            getDeviceFirmwareVersion(nexoBleDeviceIdentifier));
                }

                if (state == null) {
                    commitRequestError(request, new RequestError(RequestError.RequestErrorType.BLE_NOT_FOUND, nexoBleDeviceIdentifier));
                } else if (state.isInstalling()) {
                    progress = true;
                    commitRequestLoading(request, DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoBleDeviceIdentifier));
                    // Blocking pause between polls. With a rate of 5 seconds the loop reads the
                    // state about every 5000 ms plus the BLE read time.
                    DeviceConnectionController.getInstance(getContext()).getSync().stabilityPause(getResources().getInteger(R.
                            integer.BLE_NODE_STATUS_CHECK_RATE_SECONDS) * 1000);
                } else {
                    commitRequestSuccess(request, DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(nexoBleDeviceIdentifier));
                }
            } catch (NexoBleError nexoBleError) {
                // Any BLE error ends polling after committing the converted error.
                progress = false;
                commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), nexoBleDeviceIdentifier, nexoBleError));
            }
        } while (progress);
    }

    /**
     * @param customerAssetId if <code>null</code>, an asset Id filled with zeroes (+delimiter & owner Id) is generated.
     * @param customerId owner id written after the delimiter
     * @return raw asset data to be written to the device
     */
    private byte[] encodeAssetData(String customerAssetId, int customerId, CommissioningType commissioningType,
            NexoIdentifier identifier) {

        // For EMS3000 the buffer is sized to the untrimmed id length and the trimmed bytes are
        // written from its start, so a trimmed id leaves zero bytes at the end. The id must be
        // non-null on this path. Other types build a fixed-width block: id bytes, zero padding up
        // to assetDataIdByteCount, assetDataDelimiterByteCount bytes of 0xff, then the owner
        // field. Allocated bytes that are never written stay zero at the end of the array.
        byte[] assetIdBytes = new byte[0];
        ByteBuffer builder;
        if (identifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
            builder = ByteBuffer.allocate(customerAssetId.getBytes().length);
            builder.put(trimAssetIdBytes(customerAssetId, identifier));
        } else {
            builder = ByteBuffer.allocate(
                    assetDataDelimiterByteCount + assetDataOwnerIdByteCount + assetDataIdLeadingZerosByteCount +
                            assetDataIdByteCount);
            if (customerAssetId != null) {
                assetIdBytes = trimAssetIdBytes(customerAssetId, identifier);
                builder.put(assetIdBytes);
            }
            // Padding follows the id bytes. A 5-byte id in a 10-byte id field gets 5 zero bytes
            // after it. A null id yields a field of all zeros.
            if (assetIdBytes.length < assetDataIdByteCount) {
                byte[] leadingZeros = new byte[assetDataIdByteCount - assetIdBytes.length];
                Arrays.fill(leadingZeros, (byte) 0);
                builder.put(leadingZeros);
            }
            // The 0xff delimiter separates the id field from the owner field.
            byte[] delimiter = new byte[assetDataDelimiterByteCount];
            Arrays.fill(delimiter, (byte) 0xff);
            builder.put(delimiter);

            byte[] ownerBytes;
            if (commissioningType == CommissioningType.PARTIAL_OEM_COMMISSIONED
                    || commissioningType == CommissioningType.FULL_OEM_COMMISSIONED) {
                // The OEM owner field is a marker byte, then customerId split into quotient and
                // remainder by oemCustomerIdEncodingCharactersCount, each shifted by the
                // first-character index. With a count of 10 and an index of 0, customerId 37
                // becomes bytes 3 and 7. Positions of the owner field beyond these three stay
                // zero.
                byte oemMarker = commissioningType == CommissioningType.PARTIAL_OEM_COMMISSIONED
                        ? partialOemMarker : fullOemMarker;
                ByteBuffer ownerIdBuilder = ByteBuffer.allocate(assetDataOwnerIdByteCount);
                ownerIdBuilder.put(oemMarker);
                ownerIdBuilder.put((byte) (customerId / oemCustomerIdEncodingCharactersCount + oemCustomerIdEncodingFirstCharacterIndex));
                ownerIdBuilder.put((byte) (customerId % oemCustomerIdEncodingCharactersCount + oemCustomerIdEncodingFirstCharacterIndex));
                ownerBytes = ownerIdBuilder.array();
            } else { // Silent and In-Store are treated alike
                // The non-OEM owner field is the decimal customer id, left-padded with '0'
                // characters to assetDataOwnerIdByteCount. With a width of 6, id 123 becomes
                // "000123".
                ownerBytes = String.valueOf(customerId).getBytes();
                if (ownerBytes.length < assetDataOwnerIdByteCount) {
                    byte[] leadingZeroes = new byte[assetDataOwnerIdByteCount - ownerBytes.length];
                    Arrays.fill(leadingZeroes, (byte) '0');
                    builder.put(leadingZeroes);
                }
            }
            builder.put(ownerBytes);
        }
        // Returns the whole backing array, including any allocated bytes that were not written.
        return builder.array();
    }

    /**
     * Keeps the last N bytes of an over-long id, where N is the gen-2 width for EMS3000 and
     * assetDataIdByteCount otherwise. With N = 8, "ASSET-000123" (12 bytes) becomes "T-000123".
     * Ids within the limit are returned whole. A null id reaches getBytes on the last line and
     * throws NullPointerException.
     */
    private byte[] trimAssetIdBytes(String assetId, NexoIdentifier identifier) {
        if (shouldTrimAssetId(assetId, identifier)) {
            byte[] assetIdBytes = assetId.getBytes();
            if (identifier.getNexoType() == NexoDeviceInfo.NexoType.EMS3000) {
                return Arrays.copyOfRange(assetIdBytes, assetIdBytes.length - assetDataIdByteCountGen2, assetIdBytes.length);
            } else {
                return Arrays.copyOfRange(assetIdBytes, assetIdBytes.length - assetDataIdByteCount, assetIdBytes.length);
            }
        } else {
            return assetId.getBytes();
        }
    }

}
