/*
 * Runs one permission round for an activity or, when a fragment is given, through that fragment,
 * so results arrive wherever the request was made. Each check re-reads the system state into the
 * callback's PermissionModel statuses, and the denial message is built from those statuses, so
 * building labels must follow a status refresh. At most one dialog is kept in alertDialog; showing
 * another first closes the old one, and onDestroy should be called when the screen goes away.
 */
package com.torneren.permissionutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bugfender.sdk.MyBugfender;
import com.torneren.permissionutil.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks for every permission in the callback's list. When all are granted it calls
 * CPCallback.isGranted(). A denial is explained with the labels of the denied permissions: the user
 * can ask again (or, once Android no longer asks, open the app's settings) or leave, which calls
 * CPCallback.onStopApp(). The screen forwards its onRequestPermissionsResult and onActivityResult.
 */
public class CheckPermission {
    private static final String TAG = CheckPermission.class.getName();
    /**
     * Results carrying other codes are ignored, so a screen can forward all of its results here.
     */
    public static final int PERMISSION_REQUEST_CODE = 7001;
    public static final int SETTINGS_REQUEST_CODE = 7002;

    private final Activity activity;
    private final Fragment fragment;
    private final CPCallback callback;
    private AlertDialog alertDialog = null;

    public CheckPermission(Activity activity, Fragment fragment, CPCallback callback) {
        this.activity = activity;
        this.fragment = fragment;
        this.callback = callback;
    }

    /**
     * Calls isGranted() and returns true when nothing is missing; otherwise asks for the missing
     * permissions and returns false.
     */
    public boolean IsPermissionsGranted() {
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            callback.isGranted();
            return true;
        }
        requestPermissions(deniedList);
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE)
            return;
        // The state is re-read from the system rather than taken from grantResults, which also
        // refreshes each model's status for getLabels.
        List<String> deniedList = getDeniedPermissions();
        if (deniedList.isEmpty()) {
            callback.isGranted();
            return;
        }
        boolean canAskAgain = false;
        // One denied permission that can still be explained is enough for Retry; only when every
        // denied one returns false is the user sent to settings, so camera still askable and
        // location no longer asked gives Retry.
        for (String permission : deniedList) {
            if (shouldShowRationale(permission)) {
                canAskAgain = true;
                break;
            }
        }
        String labels = getLabels();
        MyBugfender.Log.d(TAG, "Permissions denied: " + deniedList);
        if (canAskAgain) {
            // Retry requests only the permissions still denied at this point.
            showDialog(labels + " permission is required to use this app.", "Retry", () -> requestPermissions(deniedList));
        } else {
            showDialog(labels + " permission is required to use this app. Please allow it in the app settings.", "Settings", this::openSettings);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check reruns regardless of resultCode and reads the permissions directly.
        if (requestCode == SETTINGS_REQUEST_CODE)
            IsPermissionsGranted();
    }

    public void onDestroy() {
        // Also called by showDialog to drop an older dialog; a failure while dismissing is logged
        // and the field is cleared anyway.
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        alertDialog = null;
    }

    private List<String> getDeniedPermissions() {
        List<String> deniedList = new ArrayList<>();
        Map<String, PermissionModel> permissionModelMap = callback.getPermissionModelList();
        // An empty map yields an empty list, which callers treat as all granted.
        for (Map.Entry<String, PermissionModel> entry : permissionModelMap.entrySet()) {
            boolean granted = ContextCompat.checkSelfPermission(activity, entry.getKey()) == PackageManager.PERMISSION_GRANTED;
            entry.getValue().setStatus(granted ? PermissionModel.GRANTED : PermissionModel.DENIED);
            if (!granted)
                deniedList.add(entry.getKey());
        }
        return deniedList;
    }

    private String getLabels() {
        List<String> labels = new ArrayList<>();
        for (PermissionModel model : callback.getPermissionModelList().values()) {
            // Skips empty labels and repeats, so two location permissions both labelled Location
            // plus one with an empty label give just Location.
            if (model.getStatus() == PermissionModel.DENIED && !TextUtils.isEmpty(model.getLabel()) && !labels.contains(model.getLabel()))
                labels.add(model.getLabel());
        }
        // Labels are comma-joined in map order, for example Camera, Location.
        return TextUtils.join(", ", labels);
    }

    private void requestPermissions(List<String> permissions) {
        String[] array = permissions.toArray(new String[0]);
        // Through the fragment, the result is delivered to the fragment's
        // onRequestPermissionsResult instead of the activity's.
        if (fragment != null)
            fragment.requestPermissions(array, PERMISSION_REQUEST_CODE);
        else
            ActivityCompat.requestPermissions(activity, array, PERMISSION_REQUEST_CODE);
    }

    private boolean shouldShowRationale(String permission) {
        if (fragment != null)
            return fragment.shouldShowRequestPermissionRationale(permission);
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private void openSettings() {
        // The package URI opens this app's own details page, where its permissions can be switched
        // on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        if (fragment != null)
            fragment.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
        else
            activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
    }

    private void showDialog(String message, String positiveText, Runnable positiveAction) {
        // With no usable activity no dialog appears and neither callback method is called.
        if (activity == null || activity.isFinishing())
            return;
        onDestroy();
        // The dialog is not cancelable, so it ends only through the positive action or Exit.
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle("Permissions")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, (dialog, which) -> positiveAction.run())
                .setNegativeButton("Exit", (dialog, which) -> callback.onStopApp())
                .create();
        alertDialog.show();
    }
}
