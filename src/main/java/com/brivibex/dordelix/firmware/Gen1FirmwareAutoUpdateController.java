/*
 * Runs one upgrade step per call on the device's own executor. It connects, asks the controller
 * how many pages it holds, then sends the next page or applies the image. Each started step is
 * entered in two maps, device to request id and back. hasActiveRequest and getActiveDevices read
 * that record through RequestManager to keep a device to one running step. register() must come
 * before upgradeFirmware so results reach this controller, and it starts the maps empty. Under
 * auto-sync every step, failed or not, ends by disconnecting the device.
 */
package com.brivibex.dordelix.firmware;

import android.content.Context;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.core.MainPreferences;
import com.brivibex.dordelix.engine.R;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.procedure.ProceduresManager;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;
import com.brivibex.dordelix.utils.CollectionsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Background firmware upgrade of Gen1 controllers during auto-sync: each step uploads the next
 * 4096-byte page of the newest image in the assets (FirmwareHelper) that the controller does not
 * report yet, and once every page is on the controller the image is applied. Each step is one
 * BackgroundUpgradeFirmwareStepRequest (value1 the device, value2 TRUE when applied).
 */
public class Gen1FirmwareAutoUpdateController extends BasicController {

    /**
     * One page of the image per step. The same size sets the page count and the read buffer in
     * assetLength.
     */
    private static final int PAGE_SIZE = 4096;

    private static Gen1FirmwareAutoUpdateController instance;

    /**
     * Latest request id per device. Entries stay after the request ends, and only RequestManager's
     * isActive tells running from finished.
     */
    private Map<NexoIdentifier, Integer> requestIdsByDevice = new HashMap<>();
    private Map<Integer, NexoIdentifier> devicesByRequestId = new HashMap<>();

    private Gen1FirmwareAutoUpdateController(Context context) {
        super(context);
    }

    public static Gen1FirmwareAutoUpdateController getInstance(Context context) {
        if (instance == null) {
            instance = new Gen1FirmwareAutoUpdateController(context);
        }
        return instance;
    }

    public Set<NexoIdentifier> getActiveDevices() {
        Set<NexoIdentifier> result = new LinkedHashSet<>();
        for (Map.Entry<NexoIdentifier, Integer> entry : requestIdsByDevice.entrySet()) {
            if (RequestManager.getInstance().isActive(entry.getValue())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    public boolean hasActiveRequest(NexoIdentifier nexoIdentifier) {
        return requestIdsByDevice.containsKey(nexoIdentifier) && RequestManager.getInstance().isActive(requestIdsByDevice.get(nexoIdentifier));
    }

    /**
     * Upgrades run only when the app ships a Gen1 image.
     */
    public boolean isEnablingAutoUpgrade() {
        FirmwareHelper helper = FirmwareHelper.getInstance(getContext());
        return helper.getLatestFirmwareFile(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.CMS100) != null
                || helper.getLatestFirmwareFile(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.EMS100) != null
                || helper.getLatestFirmwareFile(com.brivibex.dordelix.model.device.NexoDeviceInfo.NexoType.CMS200) != null;
    }

    public void register() {
        RequestManager.getInstance().register(this);
        // Fresh maps on each register drop the ids of requests made under an earlier registration.
        requestIdsByDevice = new HashMap<>();
        devicesByRequestId = new HashMap<>();
    }

    public void unregister() {
        RequestManager.getInstance().unregister(this);
    }

    /**
     * Starts the next step for the device, unless one runs already or the background devices
     * limit is reached.
     */
    public void upgradeFirmware(NexoIdentifier nexoIdentifier, int activeDevicesCount) {
        // A device with a running step only gets its request status checked again, instead of
        // starting a second step.
        if (hasActiveRequest(nexoIdentifier)) {
            RequestManager.getInstance().checkRequestStatus(requestIdsByDevice.get(nexoIdentifier));
            return;
        }
        // The caller's count of busy devices is compared with the
        // BLE_PARALLEL_BACKGROUND_SYNC_DEVICES_LIMIT resource. At or above it, nothing starts and
        // no request is created.
        if (activeDevicesCount >= getResources().getInteger(R.integer.BLE_PARALLEL_BACKGROUND_SYNC_DEVICES_LIMIT)) {
            return;
        }
        final Requests.BackgroundUpgradeFirmwareStepRequest request =
                RequestManager.getInstance().createRequest(Requests.BackgroundUpgradeFirmwareStepRequest.class);
        // Entered before the step is queued, so a later call for the same device finds this
        // request in hasActiveRequest.
        CollectionsUtils.safeBiMapPut(requestIdsByDevice, devicesByRequestId, nexoIdentifier, request.getRequestId());
        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(nexoIdentifier.getTag())
                .execute(() -> upgradeStep(request, nexoIdentifier));
    }

    private void upgradeStep(Requests.BackgroundUpgradeFirmwareStepRequest request, NexoIdentifier nexoIdentifier) {
        commitRequestLoading(request, nexoIdentifier);
        try {
            String firmwareFile = FirmwareHelper.getInstance(getContext()).getLatestFirmwareFile(nexoIdentifier.getNexoType());
            if (firmwareFile == null) {
                throw new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND, nexoIdentifier);
            }
            // Pages round up: a 10000-byte image gives 10000 / 4096 = 2.44, so 3 pages, the last
            // one partial.
            int pagesCount = (int) Math.ceil(assetLength(firmwareFile) / (double) PAGE_SIZE);

            DeviceConnectionController.getInstance(getContext()).getSync().establishConnectionForRequest(nexoIdentifier, null);
            ProceduresManager proceduresManager = ProceduresManagerProvider.getProcedureManager(nexoIdentifier, getContext());

            // The count of pages already on the controller is also the index of the next page to
            // send. For example, with 3 pages and 1 held, page 1 is sent and 2 is recorded.
            int pagesOnDevice = proceduresManager.firmwareGetPageStatus(nexoIdentifier);
            if (pagesOnDevice < pagesCount) {
                // Anything but TRUE from the upload, null included, fails the step as a procedure
                // failure.
                if (!Boolean.TRUE.equals(proceduresManager.uploadFirmwareUpgradePage(nexoIdentifier, firmwareFile, pagesOnDevice, null))) {
                    throw new NexoBleError(NexoBleError.NexoBleErrorType.PROCEDURE_FAILURE);
                }
                DeviceInfoController.getInstance(getContext()).getSync().updateBackgroundUpgradeFirmwareInfo(nexoIdentifier, firmwareFile, pagesOnDevice + 1);
                commitRequestSuccess(request, nexoIdentifier, Boolean.FALSE);
            } else {
                // The version is the file name text between the last underscore and ".bin", e.g.
                // "1.4" from CMS100_1.4.bin.
                String version = firmwareFile.substring(firmwareFile.lastIndexOf('_') + 1, firmwareFile.length() - ".bin".length());
                proceduresManager.firmwareApply(nexoIdentifier, version);
                // Clears the stored upgrade file and page count once the image is applied.
                DeviceInfoController.getInstance(getContext()).getSync().updateBackgroundUpgradeFirmwareInfo(nexoIdentifier, null, 0);
                commitRequestSuccess(request, nexoIdentifier, Boolean.TRUE);
            }
        } catch (NexoBleError e) {
            // NexoBleErrorHandler turns the BLE error into the request error reported for this
            // device.
            commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), nexoIdentifier, e));
        } catch (RequestError e) {
            commitRequestError(request, e);
        } catch (IOException e) {
            // An asset that cannot be read is reported as a missing file.
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.FILE_NOT_FOUND, nexoIdentifier));
        }
        // Under auto-sync a step ends with a disconnect, as a background data download does, and
        // the monitor connects the device again for the next step.
        if (MainPreferences.isAutoSync(getContext())) {
            DeviceConnectionController.getInstance(getContext()).requestDisconnectDevice(nexoIdentifier,
                    NexoDeviceInfo.NexoDeviceState.DISCONNECTED, RoomLogController.OperationCause.BACKGROUND_SYNC_FINISHED);
        }
    }

    private long assetLength(String assetPath) throws IOException {
        long length = 0;
        byte[] buffer = new byte[PAGE_SIZE];
        try (InputStream in = getContext().getAssets().open(assetPath)) {
            int read;
            // Counts the asset's bytes by reading it through; the loop ends when read returns -1
            // at end of stream.
            while ((read = in.read(buffer)) > 0) {
                length += read;
            }
        }
        return length;
    }
}
