/*
 * Models a failure as an exception carrying a RequestErrorType category, an optional detail
 * message and an optional device identifier. getMessage prefers the detail message, then the enum
 * name, then Exception's own message, which is null because no constructor passes one to super.
 * Equality and hash code use only the type and the detail message, so errors that differ only in
 * device compare equal.
 */
package com.brivibex.dordelix.request;

import android.text.TextUtils;

import com.brivibex.dordelix.model.device.NexoIdentifier;
import com.brivibex.dordelix.utils.ObjectHelper;

import org.parceler.Parcel;

public class RequestError extends Exception {

    /**
     * Constants travel through RequestError$RequestErrorType$$Parcelable by name, so renaming one
     * changes what is written and what read accepts.
     */
    @Parcel(Parcel.Serialization.BEAN)
    public enum RequestErrorType {
        OLD_APP_VERSION,
        BLUETOOTH_DISABLED,
        INTERNET_CONNECTION,
        SERVER,
        ACCOUNT_UNKNOWN,
        INVALID_CALL,
        INVALID_DEVICE,
        INVALID_AUTH_KEY,
        INVALID_DATA,
        DATA_CONFLICT,
        PREVIOUS_CALLS_UNSENT,
        BLE_NOT_FOUND,
        BLE_DISCONNECTED,
        BLE_INVALID_DATA_FORMAT,
        BLE_TIMEOUT,
        BLE_PROCEDURE_ERROR,
        BLE_UNAUTHORIZED_ACCECSS,
        BLE_PROCEDURE_STATE,
        NOT_FOUND,
        FILE_NOT_FOUND,
        WRONG_USER_ROLE,
        BARCODE_SCANNER_ERROR,
        CANCELLED,
        CONFIG_EMPTY,
        UNKNOWN
    }

    private RequestErrorType errorType;
    private String message;
    private NexoIdentifier nexoIdentifier;

    public RequestError(RequestErrorType errorType) {
        this(errorType, null);
    }

    public RequestError(RequestErrorType errorType, NexoIdentifier nexoIdentifier) {
        this.errorType = errorType;
        this.nexoIdentifier = nexoIdentifier;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;

        // Requires the exact class, so an instance of a subclass never equals a RequestError.
        if (obj != null && RequestError.class == obj.getClass()) {
            RequestError requestError = (RequestError)obj;
            isEquals = ObjectHelper.equals(this.errorType, requestError.errorType) &&
                    ObjectHelper.equals(this.message, requestError.message);
        }

        return isEquals;
    }

    public RequestErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getMessage() {
        if (!TextUtils.isEmpty(message)) {
            return message;
        } else if (errorType != null) {
            // For example, a BLE_TIMEOUT error with no message returns "BLE_TIMEOUT".
            return errorType.toString();
        } else {
            return super.getMessage();
        }
    }

    public NexoIdentifier getNexoIdentifier() {
        return nexoIdentifier;
    }

    public boolean hasErrorDetailedMessage() {
        return !TextUtils.isEmpty(message);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal errors hash alike.
        return ObjectHelper.hashCode(errorType, message);
    }

    public boolean isBleError() {
        // True for exactly these five types; any other type, or a null type, gives false.
        return errorType == RequestErrorType.BLE_DISCONNECTED      ||
                errorType == RequestErrorType.BLE_INVALID_DATA_FORMAT ||
                errorType == RequestErrorType.BLE_NOT_FOUND           ||
                errorType == RequestErrorType.BLE_TIMEOUT             ||
                errorType == RequestErrorType.BLE_PROCEDURE_STATE;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
