package com.zendeto.androidlelibrary.config;

/**
 * Default BLE passwords: PWD_DEFAULT when the server list gives none for a device, PD_DEFAULT
 * when no password was set on a SmartDevice.
 */
public enum DefaultPassword {
    PWD_DEFAULT("PD1234"),
    PD_DEFAULT("PD1234");

    private final String password;

    DefaultPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
