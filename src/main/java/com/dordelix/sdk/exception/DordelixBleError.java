/*
 * Checked exception that carries a DordelixBleErrorType, whose name also serves as the message; a
 * static helper maps numeric procedure-failure status codes from Bluetooth operations onto that
 * enum.
 */
package com.dordelix.sdk.exception;

/**
 * BLE library specific error (type + message).
 */
public class DordelixBleError extends Exception {

    private DordelixBleErrorType mErrorType;

    public DordelixBleError(DordelixBleErrorType errorType) {
        super();
        mErrorType = errorType;
    }

    public DordelixBleErrorType getErrorType() {
        return mErrorType;
    }

    /**
     * Falls back to the superclass message only when no type was given; since the constructor
     * passes nothing to super, that fallback is null.
     */
    @Override
    public String getMessage() {
        if (mErrorType != null) {
            return mErrorType.toString();
        }
        return super.getMessage();
    }

    /**
     * Maps only 240, 241, 242 and 255 to their procedure types; any other status, such as 0 or
     * 243, yields UNKNOWN rather than an exception.
     */
    public static DordelixBleErrorType resolveProcedureFailureStatus(int status) {
        if (status == 240) {
            return DordelixBleErrorType.PROCEDURE_ERROR;
        } else if (status == 241) {
            return  DordelixBleErrorType.PROCEDURE_DISABLED_BY_PARAM;
        } else if (status == 242) {
            return DordelixBleErrorType.PROCEDURE_DISABLED_BY_SERVICE;
        } else if (status == 255) {
            return DordelixBleErrorType.PROCEDURE_FAILURE;
        }
        return DordelixBleErrorType.UNKNOWN;
    }

    public enum DordelixBleErrorType {
        BLUETOOTH_DISABLED,
        NOT_FOUND,
        DEVICE_DISCONNECTED,
        DEVICE_DISCONNECTED_STATE_FROM_OS,
        UNAUTHORIZED_ACCESS,
        INVALID_DATA_FORMAT,
        TIMEOUT,
        MISSING_PACKETS,
        DATA_SOURCE_NOT_FOUND,
        // bluetooth procedure failures
        PROCEDURE_CANCELLED,
        PROCEDURE_INCORRECT_STATE,
        PROCEDURE_ERROR,
        PROCEDURE_DISABLED_BY_PARAM,
        PROCEDURE_DISABLED_BY_SERVICE,
        PROCEDURE_FAILURE,
        UNKNOWN
    }
}
