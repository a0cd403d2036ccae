package com.torneren.permissionutil.model;

/**
 * One permission a screen asks for: the label named in the denial message (empty for a permission
 * that goes with another one already named) and its status, DENIED or GRANTED.
 */
public class PermissionModel {
    public static final int DENIED = 0;
    public static final int GRANTED = 1;

    private String label;
    private int status;

    public PermissionModel(String label, int status) {
        this.label = label;
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
