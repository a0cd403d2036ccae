/*
 * Checked exception that carries a NexoBleErrorType category instead of a text message, and
 * getMessage reports the category name when one is set. A static helper maps numeric procedure
 * status codes to the PROCEDURE_* categories, so callers can build the exception from a device
 * reply.
 */
package com.brivibex.dordelix.nexo.error;

public class NexoBleError extends Exception {

    private NexoBleErrorType errorType;

    public enum NexoBleErrorType {
        BLUETOOTH_DISABLED,
        NOT_FOUND,
        DEVICE_DISCONNECTED,
        DEVICE_DISCONNECTED_STATE_FROM_OS,
        UNAUTHORIZED_ACCESS,
        INVALID_DATA_FORMAT,
        TIMEOUT,
        MISSING_PACKETS,
        DATA_SOURCE_NOT_FOUND,
        PROCEDURE_CANCELLED,
        PROCEDURE_INCORRECT_STATE,
        PROCEDURE_ERROR,
        PROCEDURE_DISABLED_BY_PARAM,
        PROCEDURE_DISABLED_BY_SERVICE,
        PROCEDURE_FAILURE,
        UNKNOWN
    }

    public NexoBleError(NexoBleErrorType theErrorType) {
        super();
        errorType = theErrorType;
    }


    /**
     * Maps 0xf0, 0xf1, 0xf2 and 0xff to their procedure categories. Any other code, for example
     * 0x00, yields UNKNOWN instead of throwing.
     */
    public static NexoBleErrorType resolveProcedureFailureStatus(int theCode) {
        if (theCode == 0xf0) {
            return NexoBleErrorType.PROCEDURE_ERROR;
        }
        if (theCode == 0xf1) {
            return NexoBleErrorType.PROCEDURE_DISABLED_BY_PARAM;
        }
        if (theCode == 0xf2) {
            return NexoBleErrorType.PROCEDURE_DISABLED_BY_SERVICE;
        }
        if (theCode == 0xff) {
            return NexoBleErrorType.PROCEDURE_FAILURE;
        }
        return NexoBleErrorType.UNKNOWN;
    }



    public NexoBleErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getMessage() {
        // With a null type this falls back to Exception's message, which is null because the
        // constructor passes none to super.
        if (errorType != null) {
            return errorType.toString();
        }
        return super.getMessage();
    }
}
