/*
 * Reads the controller's timezone string in the background and delivers it to the listener. It
 * shares the selection step of the other read tasks: a device info status check, then an operation
 * object chosen from the device type in BrivotecDeviceAccess. getTimezone runs while the
 * listener's read-timezone flag is set, and onPostExecute passes the string, or an empty one, to
 * setReadTimezoneTaskResponse.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.IBrivotecDeviceOperation;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

/**
 * Task used for reading the timezone.
 *
 * @see AsyncTask
 */
public class ReadTimezoneTask extends AsyncTask<Void, Void, Pair<Integer, String>> {

    private IBrivotecDeviceOperation operation;

    private BrivotecBLEStatusListener brivotecBLEStatusListener;

    /**
     * Create a new ReadTimezoneTask instance.
     *
     * @param listener The {@link BrivotecBLEStatusListener} instance
     */
    public ReadTimezoneTask(BrivotecBLEStatusListener listener) {
        brivotecBLEStatusListener = listener;
    }

    @Override
    protected Pair<Integer, String> doInBackground(Void... params) {
        if (brivotecBLEStatusListener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = brivotecBLEStatusListener.getBrivotecDeviceAccess();
        Pair<Integer, String> result;
        try {
            Pair<Integer, ?> resp = brivotecBLEStatusListener.getDevice().getDeviceInfo();
            // Status 1073 ends the task with null.
            if (resp.first == 1073) {
                return null;
            }
            if (brivotecDeviceAccess.getDeviceType() == 0)
                operation = new BrivotecPJEZ();
            else if (brivotecDeviceAccess.getDeviceType() == 1)
                operation = new BrivotecPJEZSmall();
            else if (brivotecDeviceAccess.getDeviceType() == 2 ||
                    brivotecDeviceAccess.getDeviceType() == 3)
                operation = new BrivotecIJM();
        } catch (InterruptedException e) {
            // An interruption of the device info query is not retried.
            e.printStackTrace();
            return null;
        }
        // Reached with null when the device type is not 0 to 3.
        if (operation == null)
            return null;
        // An interrupted getTimezone call is retried while isReadTimezone() is true. A flag that
        // is false on entry, or cleared during retries, returns null.
        while (brivotecBLEStatusListener.isReadTimezone()) {
            try {
                result = operation.getTimezone(brivotecBLEStatusListener.getDevice(), 5000);
                return result;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, String> result) {
        super.onPostExecute(result);
        if (brivotecBLEStatusListener != null) {
            if (result != null) {
                // Only status 200 succeeds, and its string is forwarded unchanged; any other
                // status reports an empty string.
                if (result.first == 200) {
                    brivotecBLEStatusListener.setReadTimezoneTaskResponse(true, result.second);
                } else {
                    brivotecBLEStatusListener.setReadTimezoneTaskResponse(false, "");
                }
            } else {
                // A null result is reported as failure without touching the log.
                brivotecBLEStatusListener.setReadTimezoneTaskResponse(false, "");
            }
        }
    }
}
