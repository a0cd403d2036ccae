package com.brivibex.dordelix.sdk.api;

/**
 * Represents an error reported by the SDK.
 */
public class NexoError {

    /**
     * Lists the possible error types reported by the SDK.
     */
    public enum NexoErrorType {
        /**
         * GENERIC_ERROR is also the fallback that GetNexoCoolerMetadataResult.getNexoError returns
         * when no error was set.
         */
        NO_NETWORK_ERROR, INVALID_CREDENTIALS_ERROR, SECURITY_ERROR, BLUETOOTH_CONNECTION_ERROR,
        OPERATION_ALREADY_IN_PROGRESS, DEVICE_NOT_AUTHORIZED, NOT_FOUND_ERROR, GENERIC_ERROR
    }

    private final NexoErrorType errorType;

    /**
     * The type is stored unchecked, so getErrorType may return null.
     */
    public NexoError(NexoErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * @return the {@link NexoErrorType} of this error.
     */
    public NexoErrorType getErrorType() {
        return errorType;
    }
}
