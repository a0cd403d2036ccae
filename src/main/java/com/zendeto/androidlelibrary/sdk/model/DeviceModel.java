package com.zendeto.androidlelibrary.sdk.model;

/**
 * The server's answer to the smart-device association check, filled by Gson from its "success" and "message" keys.
 */
public class DeviceModel {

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
