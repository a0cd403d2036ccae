package com.melreTia.autodfu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.melretia.common.AppInfoUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers of AutoDFU: copy a bundled firmware file out of the raw resources, and the screen's
 * information dialog.
 */
public class DFUUtils {

    private static final String TAG = DFUUtils.class.getName();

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
                .setTitle("AutoDFU AppVersion : " + AppInfoUtils.getAppVersion(activity))
                .setMessage("1. Nordic Boot Loader DFU\n2. Nordic Application DFU\n3. STM Application DFU\n4. Reset Battery Level\n5. Deep Sleep")
                .setPositiveButton("Ok", null)
                .show();
    }
}
