package com.zendeto.androidlelibrary.sdk.model;

/**
 * The server's answer to the association add, filled by Gson from its "success" and "message" keys.
 */
public class AssociationModel {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
