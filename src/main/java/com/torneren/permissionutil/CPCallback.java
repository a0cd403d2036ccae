package com.torneren.permissionutil;

import com.torneren.permissionutil.model.PermissionModel;

import java.util.Map;

/**
 * What a screen hands to CheckPermission: the permissions it needs (each with the label shown when
 * it is denied) and what to do once they are all granted, or when the user gives up.
 */
public interface CPCallback {
    Map<String, PermissionModel> getPermissionModelList();

    void isGranted();

    void onStopApp();
}
