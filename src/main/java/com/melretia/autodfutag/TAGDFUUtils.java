package com.melreTia.autodfutag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.AppInfoUtils;
import com.melretia.main.Login;
import com.zendeto.androidlelibrary.config.SPreferences;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of AutoDFUTAG: copy the bundled beacon firmware out of the raw resources, the screen's
 * information dialog and its logout.
 */
public class TAGDFUUtils {

    private static final String TAG = TAGDFUUtils.class.getName();

    /**
     * Copies raw resource resId to filePath, replacing the file. A missing resource (resId 0)
     * leaves no file, which the caller reports.
     */
    public static void ResourceSaveFile(Context context, int resId, String filePath) {
        try (InputStream in = context.getResources().openRawResource(resId);
             OutputStream out = new FileOutputStream(filePath, false)) {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
    }

    public static void ShowInformation(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("AutoDFUTAG AppVersion : " + AppInfoUtils.getAppVersion(activity))
                .setMessage("1. Remove Deep Sleep\n2. Get DFU MAC Address\n3. Nordic Application DFU\n4. Set Deep Sleep")
                .setPositiveButton("Ok", null)
                .show();
    }

    /**
     * Marks the user logged out and opens Login on a fresh task.
     */
    public static void Logout(Activity activity) {
        SPreferences.setIsLogout(activity, true);
        Intent loginIntent = new Intent(activity, Login.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(loginIntent);
        activity.finish();
    }
}
