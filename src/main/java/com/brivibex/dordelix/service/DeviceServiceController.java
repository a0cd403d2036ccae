/*
 * Runs service operations on a connected device: reading and writing beacon and Bluetooth service
 * settings, switching relays, and polling sensor data. Each public request method creates a
 * request object, queues a worker on the device's own executor (chosen by the identifier's tag)
 * and returns the request id at once. The worker later reports loading, success or error through
 * the inherited commit methods. Every worker first checks that the cached device info says
 * CONNECTED and otherwise fails with BLE_DISCONNECTED. The inner sync class holds the blocking
 * relay calls that also update cached device state.
 */
package com.brivibex.dordelix.service;

import android.content.Context;
import android.text.TextUtils;

import com.brivibex.dordelix.core.BasicController;
import com.brivibex.dordelix.firmware.FirmwareHelper;
import com.brivibex.dordelix.model.NexoParameter;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.model.service.NexoControllerAssets;
import com.brivibex.dordelix.model.service.NexoRelaysState;
import com.brivibex.dordelix.model.service.NexoSensorInfo;
import com.brivibex.dordelix.nexo.ble.NexoBleDeviceOperationsExecutor;
import com.brivibex.dordelix.nexo.command.NexoProcedureCodes;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.nexo.error.NexoBleError;
import com.brivibex.dordelix.nexo.error.NexoBleErrorHandler;
import com.brivibex.dordelix.nexo.procedure.ProceduresManager;
import com.brivibex.dordelix.nexo.procedure.ProceduresManagerProvider;
import com.brivibex.dordelix.nexo.procedure.ServiceModeModel;
import com.brivibex.dordelix.nexo.protocol.NexoBleDeviceConnectionManager;
import com.brivibex.dordelix.request.BasicRequest;
import com.brivibex.dordelix.request.RequestError;
import com.brivibex.dordelix.request.RequestManager;
import com.brivibex.dordelix.request.Requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. Results reach callers only through the request ids returned here and the
 * commit calls made on the device executors.
 */
public class DeviceServiceController extends BasicController {

    /**
     * Created lazily by getInstance. The context passed on the first call is the one kept for the
     * life of the process.
     */
    private static DeviceServiceController instance;

    /**
     * Built once in the constructor. It shares this controller's context, because the inner class
     * calls the outer getContext().
     */
    private DeviceServiceControllerSync sync;

    private DeviceServiceController(Context context) {
        super(context);

        sync = new DeviceServiceControllerSync();
    }

    /**
     * Only the first call's context is used. Later calls return the same object and ignore their
     * argument.
     */
    public static DeviceServiceController getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceServiceController(context);
        }

        return instance;
    }

    public DeviceServiceControllerSync getSync() {
        return sync;
    }

    /**
     * Work is queued with execute, so it runs after any operations already queued for the same
     * device tag. The returned id identifies the request whose outcome is committed later.
     */
    public int requestExtraServiceData(NexoIdentifier deviceIdentifier) {
        Requests.ExtraServiceDataRequest request = RequestManager.getInstance().createRequest(Requests.ExtraServiceDataRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(deviceIdentifier.getTag()).execute(() -> fetchExtraServiceData(request, deviceIdentifier));

        return request.getRequestId();
    }

    /**
     * All five strings are passed through untouched. Parsing and the empty checks happen on the
     * executor thread, so bad numbers surface as an INVALID_DATA request error rather than as an
     * exception here.
     */
    public int requestSetExtraServiceData(NexoIdentifier deviceIdentifier, String uuid, String major, String minor, String services, String expireDays) {
        Requests.SetExtraServiceDataRequest request = RequestManager.getInstance().createRequest(Requests.SetExtraServiceDataRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(deviceIdentifier.getTag()).execute(() -> applySetExtraServiceData(request, deviceIdentifier, uuid, major, minor, services, expireDays));

        return request.getRequestId();
    }

    /**
     * The relay methods differ only in the operation lambda and request class. The request value
     * passed to executeRelayRequest is echoed back as the success result; it is not read back from
     * the device.
     */
    public int requestSetRelayBuzzer(NexoIdentifier deviceIdentifier, boolean newValue) {
        return executeRelayRequest(deviceIdentifier, identifier -> setRelayBuzzer2(newValue, identifier), newValue, Requests.SetRelayBuzzerRequest.class);
    }

    public int requestSetRelayCompressor(NexoIdentifier deviceIdentifier, boolean newValue) {
        return executeRelayRequest(deviceIdentifier, identifier -> setRelayCompressor2(newValue, identifier), newValue, Requests.SetRelayCompressorRequest.class);
    }

    public int requestSetRelayFan(NexoIdentifier deviceIdentifier, boolean newValue) {
        return executeRelayRequest(deviceIdentifier, identifier -> setRelayFan2(newValue, identifier), newValue, Requests.SetRelayFanRequest.class);
    }

    public int requestSetRelayHeater(NexoIdentifier deviceIdentifier, boolean newValue) {
        return executeRelayRequest(deviceIdentifier, identifier -> setRelayHeater2(newValue, identifier), newValue, Requests.SetRelayHeaterRequest.class);
    }

    public int requestSetRelayLight(NexoIdentifier deviceIdentifier, boolean newValue) {
        return executeRelayRequest(deviceIdentifier, identifier -> setRelayLight2(newValue, identifier), newValue, Requests.SetRelayLightRequest.class);
    }

    /**
     * Uses schedule instead of execute, so the read starts delayMs milliseconds after queuing. A
     * delay of 0 runs it as soon as the device executor is free.
     */
    public int requestUpdateDeviceSensorData(NexoIdentifier deviceIdentifier, boolean isInitialData, int delayMs, boolean onWorkScheduling) {
        Requests.UpdateDeviceSensorDataRequest request = RequestManager.getInstance().createRequest(Requests.UpdateDeviceSensorDataRequest.class);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(deviceIdentifier.getTag()).schedule(
                () -> updateDeviceSensorData(request, deviceIdentifier, onWorkScheduling, isInitialData),
                delayMs, TimeUnit.MILLISECONDS);

        return request.getRequestId();
    }

    /**
     * Goes through the sync object, which also records the buzzer state in the device info cache.
     * Unlike compressor, fan and heater, no service log entry is written for the buzzer.
     */
    private void setRelayBuzzer2(boolean newValue, NexoIdentifier identifier) throws NexoBleError {
        getSync().setRelayBuzzer(identifier, newValue);
    }

    /**
     * The log entry is written only after the procedure call returns. A NexoBleError skips
     * logging, and the request fails.
     */
    private void setRelayCompressor2(boolean newValue, NexoIdentifier identifier) throws NexoBleError {
        ProceduresManagerProvider.getProcedureManager(identifier, getContext()).setRelayCompressor(identifier, newValue);

        ServiceLogController.getInstance(getContext()).logBooleanEvent(identifier, "COMP", newValue);
    }

    private void setRelayFan2(boolean newValue, NexoIdentifier identifier) throws NexoBleError {
        ProceduresManagerProvider.getProcedureManager(identifier, getContext()).setRelayFan(identifier, newValue);

        ServiceLogController.getInstance(getContext()).logBooleanEvent(identifier, "FAN", newValue);
    }

    private void setRelayHeater2(boolean newValue, NexoIdentifier identifier) throws NexoBleError {
        ProceduresManagerProvider.getProcedureManager(identifier, getContext()).setRelayHeater(identifier, newValue);

        ServiceLogController.getInstance(getContext()).logBooleanEvent(identifier, "HEAT", newValue);
    }

    /**
     * Delegates to the sync object, which both updates the cached lights state and writes the
     * LIGHT log entry.
     */
    private void setRelayLight2(boolean newValue, NexoIdentifier identifier) throws NexoBleError {
        getSync().setRelayLight(identifier, newValue);
    }

    /**
     * Reads the beacon configuration, the raw services byte and the expire-days number, and
     * commits them together as one success.
     */
    private void fetchExtraServiceData(Requests.ExtraServiceDataRequest request, NexoIdentifier deviceIdentifier) {
        commitRequestLoading(request);

        NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);

        // A missing device info record counts the same as a device that is not connected.
        if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
            try {
                ProceduresManager proceduresManager = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext());

                // The three reads run in argument order. If any of them throws, none of the values
                // is committed and only the error is reported.
                commitRequestSuccess(request,
                        proceduresManager.getBeaconConfig(deviceIdentifier),
                        proceduresManager.getBluetoothServicesRaw(deviceIdentifier),
                        proceduresManager.getBluetoothExpireDaysNumber(deviceIdentifier));
            } catch (NexoBleError error) {
                commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, error));
            }
        } else {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier));
        }
    }

    /**
     * Each field group is written only when its input is non-empty, so callers can change a subset
     * of the settings. Empty or null strings leave that setting untouched on the device.
     */
    private void applySetExtraServiceData(Requests.SetExtraServiceDataRequest request, NexoIdentifier deviceIdentifier, String uuid, String major, String minor, String services, String expireDays) {
        commitRequestLoading(request);

        NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);

        if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
            try {
                ProceduresManager proceduresManager = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext());

                // The beacon is written only when uuid, major and minor are all non-empty. If any
                // one of them is missing, the whole beacon write is skipped.
                if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(major) && !TextUtils.isEmpty(minor)) {
                    proceduresManager.setBeaconData(deviceIdentifier, uuid, major, minor);
                }

                // services is given as a binary string
                if (!TextUtils.isEmpty(services)) {
                    // Parsed in base 2 and narrowed to a byte. For example, "101" becomes 5, while
                    // "11111111" becomes 255 and then byte -1. Strings longer than 8 bits lose
                    // their high bits in the narrowing.
                    proceduresManager.setBluetoothServicesRaw(deviceIdentifier, Integer.valueOf(services, 2).byteValue());
                }

                if (!TextUtils.isEmpty(expireDays)) {
                    // Parsed as a decimal integer, so "30" becomes 30 and "3x" throws
                    // NumberFormatException.
                    proceduresManager.setBluetoothExpireDaysNumber(deviceIdentifier, Integer.valueOf(expireDays));
                }

                commitRequestSuccess(request, true);
            } catch (NumberFormatException ex) {
                commitRequestError(request, new RequestError(RequestError.RequestErrorType.INVALID_DATA, deviceIdentifier));
            } catch (NexoBleError error) {
                commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, error));
            }
        } else {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier));
        }
    }

    /**
     * Collects the sensor readings, controller capabilities, temperature unit and, when
     * applicable, relay states. It also stamps the last sensor update time before committing.
     */
    private void updateDeviceSensorData(Requests.UpdateDeviceSensorDataRequest request, NexoIdentifier deviceIdentifier, boolean onWorkScheduling, boolean isInitialData) {
        commitRequestLoading(request);

        NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);

        if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
            try {
                ProceduresManager proceduresManager = ProceduresManagerProvider.getProcedureManager(deviceIdentifier, getContext());
                // Service mode is entered only for work-scheduling calls. Otherwise the model
                // committed with the result is null.
                ServiceModeModel serviceModeModel = onWorkScheduling
                        ? proceduresManager.enterServiceMode(deviceIdentifier, true)
                        : null;

                NexoSensorInfo sensorInfo = proceduresManager.getSensorInfo(deviceIdentifier, deviceInfo.getFirmwareVersion());

                // Defaults to 0, which maps to Celsius below. This default is kept when parameters
                // cannot be read or the unit parameter is absent.
                int unitLabel = 0;

                // Asks only for the single temperature-unit parameter id, and only on firmware
                // that supports parameter reads.
                if (FirmwareHelper.getInstance(getContext()).canReadParameters(deviceIdentifier.getNexoType(), deviceInfo.getFirmwareVersion())) {
                    int id = NexoProcedureCodes.getTemperatureUnitId(deviceIdentifier);

                    Map<Integer, NexoParameter> parameterMap = proceduresManager.getNexoParameters(
                            deviceIdentifier,
                            new ArrayList<>(Collections.singletonList(id)),
                            false,
                            null, null, null);

                    // Either a null map or a missing entry leaves the unit at its default.
                    if (parameterMap != null) {
                        NexoParameter unitParameter = parameterMap.get(id);

                        if (unitParameter != null) {
                            unitLabel = unitParameter.getValue();
                        }
                    }
                }

                NexoControllerAssets nexoControllerAssets = new NexoControllerAssets();
                nexoControllerAssets.setRelayHeaterAvailable(FirmwareHelper.getInstance(getContext()).canUseRelayHeater(deviceIdentifier.getNexoType(), deviceInfo.getFirmwareVersion()));
                nexoControllerAssets.setRelayBuzzerAvailable(FirmwareHelper.getInstance(getContext()).canUseRelayBuzzer(deviceIdentifier.getNexoType(), deviceInfo.getFirmwareVersion()));
                // a positive unit parameter value means Fahrenheit
                nexoControllerAssets.setTemperatureUnit(unitLabel > 0 ? NexoControllerAssets.TemperatureUnit.FAHRENHEIT : NexoControllerAssets.TemperatureUnit.CELSIUS);

                // GEN2 controllers report relay states inside the sensor info, so no extra relay
                // reads are needed.
                if (deviceIdentifier.getControllerGeneration() == NexoBleDeviceConnectionManager.ControllerGeneration.GEN2) {
                    nexoControllerAssets.setNexoRelaysState(new NexoRelaysState());
                    nexoControllerAssets.getNexoRelaysState().setRelayCompressor(sensorInfo.isCompressorState());
                    nexoControllerAssets.getNexoRelaysState().setRelayFan(sensorInfo.isFanState());
                    nexoControllerAssets.getNexoRelaysState().setRelayHeater(sensorInfo.isHeaterState());
                    nexoControllerAssets.getNexoRelaysState().setRelayLight(sensorInfo.isLightState());
                } else if (!isInitialData) {
                    nexoControllerAssets.setNexoRelaysState(new NexoRelaysState());
                    nexoControllerAssets.getNexoRelaysState().setRelayCompressor(proceduresManager.getRelayCompressor(deviceIdentifier));
                    nexoControllerAssets.getNexoRelaysState().setRelayFan(proceduresManager.getRelayFan(deviceIdentifier));
                    nexoControllerAssets.getNexoRelaysState().setRelayLight(proceduresManager.getRelayLight(deviceIdentifier));

                    if (nexoControllerAssets.isRelayHeaterAvailable()) {
                        nexoControllerAssets.getNexoRelaysState().setRelayHeater(proceduresManager.getRelayHeater(deviceIdentifier));
                    }

                    // The buzzer is read only when firmware allows it and the device type is not
                    // EMS3000. Otherwise that relay value is left at its default.
                    if (nexoControllerAssets.isRelayBuzzerAvailable() &&
                            deviceIdentifier.getNexoType() != NexoDeviceInfo.NexoType.EMS3000) {
                        nexoControllerAssets.getNexoRelaysState().setRelayBuzzer(proceduresManager.getRelayBuzzer(deviceIdentifier));
                    }
                }

                // Reached only when every read above succeeded, so a failed poll does not advance
                // the timestamp.
                DeviceInfoController.getInstance(getContext()).getSync().updateLastSensorDataUpdate(deviceIdentifier, new Date());

                commitRequestSuccess(request, sensorInfo, nexoControllerAssets, serviceModeModel);
            } catch (NexoBleError error) {
                commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, error));
            }
        } else {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier));
        }
    }

    /**
     * Shared body of the five relay request methods. Each of their request classes carries a
     * Boolean result.
     */
    private int executeRelayRequest(NexoIdentifier deviceIdentifier, RelayOperation operation, boolean mainValue, Class<? extends BasicRequest<Boolean, Void, Void>> requestClass) {
        BasicRequest<Boolean, Void, Void> request = RequestManager.getInstance().createRequest(requestClass);

        NexoBleDeviceOperationsExecutor.getInstance(getContext()).getDeviceExecutor(deviceIdentifier.getTag()).execute(() -> runRelayRequest(request, deviceIdentifier, operation, mainValue));

        return request.getRequestId();
    }

    /**
     * The operation runs only while the device is connected. Any NexoBleError it throws is
     * translated by the error handler into the request error.
     */
    private void runRelayRequest(BasicRequest<Boolean, Void, Void> request, NexoIdentifier deviceIdentifier, RelayOperation operation, boolean mainValue) {
        commitRequestLoading(request);

        NexoDeviceInfo deviceInfo = DeviceInfoController.getInstance(getContext()).getSync().retrieveNexoDeviceInfo(deviceIdentifier);

        if (deviceInfo != null && deviceInfo.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
            try {
                operation.operate(deviceIdentifier);
                // Commits the requested value, not a value read back from the device.
                commitRequestSuccess(request, mainValue);
            } catch (NexoBleError error) {
                commitRequestError(request, NexoBleErrorHandler.handleBleError(getContext(), deviceIdentifier, error));
            }
        } else {
            commitRequestError(request, new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, deviceIdentifier));
        }
    }

    /**
     * Used instead of Runnable so that relay lambdas can throw the checked NexoBleError.
     */
    private interface RelayOperation {
        void operate(NexoIdentifier identifier) throws NexoBleError;
    }

    /**
     * Non-static inner class that runs its calls on the caller's thread and throws NexoBleError
     * directly. Cached state is updated only after the device call returns without error.
     */
    public class DeviceServiceControllerSync {

        /**
         * Updates the cached buzzer state only after the device accepted the change. No service
         * log entry is written here.
         */
        public void setRelayBuzzer(NexoIdentifier identifier, boolean buzzer) throws NexoBleError {
            ProceduresManagerProvider.getProcedureManager(identifier, getContext()).setRelayBuzzer(identifier, buzzer);

            DeviceInfoController.getInstance(getContext()).getSync().updateBuzzerState(identifier, buzzer);
        }

        /**
         * Order matters: the device write, then the cached lights state, then the LIGHT log entry.
         * A failure at the first step skips the other two.
         */
        public void setRelayLight(NexoIdentifier identifier, boolean light) throws NexoBleError {
            ProceduresManagerProvider.getProcedureManager(identifier, getContext()).setRelayLight(identifier, light);

            DeviceInfoController.getInstance(getContext()).getSync().updateLightsState(identifier, light);

            ServiceLogController.getInstance(getContext()).logBooleanEvent(identifier, "LIGHT", light);
        }

    }

}
