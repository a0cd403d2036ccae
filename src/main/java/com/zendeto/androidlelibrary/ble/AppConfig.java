/*
 * Finds the stored type row for a device in two steps: first by its serial-number prefix, then by
 * a reference cut from that prefix together with the hardware major and minor versions. When
 * neither finds a row, an unsaved model holding the looked-up values is returned. Database errors
 * are logged and treated as no match, so callers never receive null.
 */
package com.zendeto.androidlelibrary.ble;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.sqlite.SqLiteSmartDeviceTypeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the stored smart-device types (the SmartDeviceType table the type download fills) for a
 * device: by its serial-number prefix, or by reference and hardware version.
 */
public final class AppConfig {
    private static final String TAG = AppConfig.class.getName();

    /**
     * The stored type for the device's serial prefix, else the one for its reference and hardware
     * version; a model holding just those values when nothing is stored.
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(Context context, SmartDevice smartDevice) {
        // A null device gives a null prefix, which getSqLiteSmartDeviceTypeModel answers with an
        // empty list without querying.
        String prefix = smartDevice == null ? null : smartDevice.getSerialNumberPrefix();
        // Returns the first row of the list. When several rows share the prefix, the one loaded
        // first wins.
        for (SqLiteSmartDeviceTypeModel model : getSqLiteSmartDeviceTypeModel(context, prefix)) {
            return model;
        }
        // The reference is the fifth and sixth characters of the prefix: "ABCD12X" gives "12". A
        // prefix shorter than six characters, or a null one, gives "".
        String reference = prefix != null && prefix.length() >= 6 ? prefix.substring(4, 6) : "";
        int hwMajor = smartDevice == null ? 0 : smartDevice.getHardwareMajor();
        int hwMinor = smartDevice == null ? 0 : smartDevice.getHardwareMinor();
        SqLiteSmartDeviceTypeModel model = getHardwareRevisionInfo(context, reference, hwMajor, hwMinor);
        // Fills the prefix in when the row found has none, or when the fallback model was built.
        // This gives the caller the prefix it asked by, which may still be null.
        if (model.getSerialNumberPrefix() == null) {
            model.setSerialNumberPrefix(prefix);
        }
        return model;
    }

    /**
     * Matches all three columns, binding the versions as decimal strings. Only the first row is
     * used. With no rows, or when the load throws, a new unsaved model carries the three query
     * values.
     */
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(Context context, String reference, int hwMajor, int hwMinor) {
        try {
            List<SqLiteSmartDeviceTypeModel> list = new SqLiteSmartDeviceTypeModel().load(context,
                    "Reference = ? AND HwMajor = ? AND HwMinor = ?",
                    new String[]{reference, String.valueOf(hwMajor), String.valueOf(hwMinor)});
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        SqLiteSmartDeviceTypeModel model = new SqLiteSmartDeviceTypeModel();
        model.setReference(reference);
        model.setHwMajor(hwMajor);
        model.setHwMinor(hwMinor);
        return model;
    }

    /**
     * A null context or prefix skips the query, and a null result from load becomes an empty list,
     * so the result is never null.
     */
    public static List<SqLiteSmartDeviceTypeModel> getSqLiteSmartDeviceTypeModel(Context context, String serialNumberPrefix) {
        try {
            if (context != null && serialNumberPrefix != null) {
                List<SqLiteSmartDeviceTypeModel> list = new SqLiteSmartDeviceTypeModel().load(context,
                        "SerialNumberPrefix = ?", new String[]{serialNumberPrefix});
                if (list != null) {
                    return list;
                }
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
        }
        return new ArrayList<>();
    }
}
