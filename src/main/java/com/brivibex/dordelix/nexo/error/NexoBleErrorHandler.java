/*
 * Turns a NexoBleError into the RequestError returned to callers, after first logging it through
 * the shared exception logger. Depending on the category, it also changes connection state as a
 * side effect. Some categories only mark the device DISCONNECTED in the device info store. Others
 * ask DeviceConnectionController to drop the link with a logged OperationCause. Cancellation,
 * unauthorized access, Bluetooth-disabled and procedure-status failures leave the connection
 * untouched. UNKNOWN falls through to a default disconnect after the switch.
 */
package com.brivibex.dordelix.nexo.error;

import android.content.Context;

import com.brivibex.dordelix.core.ExceptionLoggerProvider;
import com.brivibex.dordelix.log.RoomLogController;
import com.brivibex.dordelix.model.device.NexoDeviceInfo;
import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.nexo.device.DeviceConnectionController;
import com.brivibex.dordelix.nexo.device.DeviceInfoController;
import com.brivibex.dordelix.request.RequestError;

public final class NexoBleErrorHandler {

    private NexoBleErrorHandler() {
    }

    /**
     * Requires a non-null error type, because a switch on a null enum throws NullPointerException.
     * That happens after logging, and the fallback below is never reached.
     */
    public static RequestError handleBleError(Context theContext, NexoIdentifier theIdentifier,
                                              NexoBleError theException) {

        ExceptionLoggerProvider.getInstance().getExceptionLogger().logException(theException,
                "NexoBleErrorHandler.handleBleError()");

        switch (theException.getErrorType()) {
            case BLUETOOTH_DISABLED: {
                return new RequestError(RequestError.RequestErrorType.BLUETOOTH_DISABLED, theIdentifier);
            }

            // Both disconnected variants only record the DISCONNECTED state; no disconnect request
            // is sent.
            case DEVICE_DISCONNECTED_STATE_FROM_OS:
            case DEVICE_DISCONNECTED: {
                DeviceInfoController.getInstance(theContext).getSync()
                                    .updateDeviceState(theIdentifier,
                                            NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
                return new RequestError(RequestError.RequestErrorType.BLE_DISCONNECTED, theIdentifier);
            }

            // Not-found cases also only mark the device DISCONNECTED, and they report
            // BLE_NOT_FOUND.
            case NOT_FOUND:
            case DATA_SOURCE_NOT_FOUND: {
                DeviceInfoController.getInstance(theContext).getSync()
                        .updateDeviceState(theIdentifier, NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
                return new RequestError(RequestError.RequestErrorType.BLE_NOT_FOUND, theIdentifier);
            }

            // A timeout actively requests a disconnect, tagged BLE_ERROR_TIMEOUT for the room log.
            case TIMEOUT: {
                DeviceConnectionController.getInstance(theContext).requestDisconnectDevice(theIdentifier,
                        RoomLogController.OperationCause.BLE_ERROR_TIMEOUT);

                return new RequestError(RequestError.RequestErrorType.BLE_TIMEOUT, theIdentifier);
            }

            // Missing packets trigger a disconnect but reach the caller as the generic
            // BLE_PROCEDURE_ERROR, the same type the procedure-status cases use.
            case MISSING_PACKETS: {
                DeviceConnectionController.getInstance(theContext).requestDisconnectDevice(theIdentifier,
                        RoomLogController.OperationCause.BLE_ERROR_MISSING_PACKETS);

                return new RequestError(RequestError.RequestErrorType.BLE_PROCEDURE_ERROR, theIdentifier);
            }

            // An invalid data format marks the device DISCONNECTED without requesting a
            // disconnect.
            case INVALID_DATA_FORMAT: {
                DeviceInfoController.getInstance(theContext).getSync()
                                    .updateDeviceState(theIdentifier,
                                                       NexoDeviceInfo.NexoDeviceState.DISCONNECTED);
                return new RequestError(RequestError.RequestErrorType.BLE_INVALID_DATA_FORMAT, theIdentifier);
            }

            case PROCEDURE_CANCELLED: {
                //don't disconnect, just mark as cancelled
                return new RequestError(RequestError.RequestErrorType.CANCELLED, theIdentifier);
            }

            // An incorrect procedure state requests a disconnect logged as BLE_ERROR_PROCEDURE and
            // reports BLE_PROCEDURE_STATE.
            case PROCEDURE_INCORRECT_STATE: {
                DeviceConnectionController.getInstance(theContext).requestDisconnectDevice(theIdentifier,
                        RoomLogController.OperationCause.BLE_ERROR_PROCEDURE);

                return new RequestError(RequestError.RequestErrorType.BLE_PROCEDURE_STATE, theIdentifier);
            }

            // These four are exactly the categories resolveProcedureFailureStatus produces from
            // status codes, and all of them collapse into BLE_PROCEDURE_ERROR.
            case PROCEDURE_ERROR:
            case PROCEDURE_FAILURE:
            case PROCEDURE_DISABLED_BY_SERVICE:
            case PROCEDURE_DISABLED_BY_PARAM: {
                //don't disconnect here, just notify about error
                return new RequestError(RequestError.RequestErrorType.BLE_PROCEDURE_ERROR, theIdentifier);
            }

            case UNAUTHORIZED_ACCESS: {
                return new RequestError(RequestError.RequestErrorType.BLE_UNAUTHORIZED_ACCECSS,
                                        theIdentifier);
            }

            // UNKNOWN is the only case that breaks out; every other current constant returns
            // inside the switch. An enum constant added later without its own case would also
            // reach this fallback.
            case UNKNOWN: {
                //break to standard disconnect mechanism

                break;
            }
        }

        // Default path: request a disconnect tagged BLE_ERROR_UNKNOWN, then report UNKNOWN.
        DeviceConnectionController.getInstance(theContext).requestDisconnectDevice(theIdentifier,
                RoomLogController.OperationCause.BLE_ERROR_UNKNOWN);

        return new RequestError(RequestError.RequestErrorType.UNKNOWN, theIdentifier);
    }

}
