/*
 * Reads the controller's temperature on a background thread and hands it to the listener.
 * doInBackground queries device info, builds the operation class that matches the device type from
 * BrivotecDeviceAccess, and calls getTemperature while the listener's read-temperature flag is
 * set. onPostExecute, on the UI thread, turns the status and value into the arguments of
 * setReadTempTaskResponse.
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
 * Task used for reading the temperature.
 *
 * @see AsyncTask
 */
public class ReadTempTask extends AsyncTask<Void, Void, Pair<Integer, Float>> {

    private IBrivotecDeviceOperation operation;

    private BrivotecBLEStatusListener brivotecBLEStatusListener;

    /**
     * Create a new ReadTempTask instance.
     *
     * @param listener The {@link BrivotecBLEStatusListener} instance
     */
    public ReadTempTask(BrivotecBLEStatusListener listener) {
        brivotecBLEStatusListener = listener;
    }

    @Override
    protected Pair<Integer, Float> doInBackground(Void... params) {
        if (brivotecBLEStatusListener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = brivotecBLEStatusListener.getBrivotecDeviceAccess();
        Pair<Integer, Float> result;
        try {
            Pair<Integer, ?> resp = brivotecBLEStatusListener.getDevice().getDeviceInfo();
            // Status 1073 from the device info query stops the task with null.
            if (resp.first == 1073) {
                return null;
            }
            // Type 0 selects BrivotecPJEZ, 1 selects BrivotecPJEZSmall, and 2 or 3 select
            // BrivotecIJM. Any other type leaves operation null, and the task returns null below.
            if (brivotecDeviceAccess.getDeviceType() == 0)
                operation = new BrivotecPJEZ();
            else if (brivotecDeviceAccess.getDeviceType() == 1)
                operation = new BrivotecPJEZSmall();
            else if (brivotecDeviceAccess.getDeviceType() == 2 ||
                    brivotecDeviceAccess.getDeviceType() == 3)
                operation = new BrivotecIJM();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        if (operation == null)
            return null;
        // Interrupted calls are caught and repeated while isReadTemp() holds; the first call that
        // completes ends the loop.
        while (brivotecBLEStatusListener.isReadTemp()) {
            try {
                result = operation.getTemperature(brivotecBLEStatusListener.getDevice(), 5000);
                return result;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, Float> result) {
        super.onPostExecute(result);
        if (brivotecBLEStatusListener != null) {
            if (result != null) {
                // Status 800 is the only success. Its float is passed as text, so -3.0f becomes
                // "-3.0".
                if (result.first == 800) {
                    brivotecBLEStatusListener.setReadTempTaskResponse(true, "" + result.second);
                } else {
                    brivotecBLEStatusListener.setReadTempTaskResponse(false, "");
                }
            } else {
                // Reached for every null result, so a cleared flag also produces the
                // unsupported-controller log.
                brivotecBLEStatusListener.clearLog();
                brivotecBLEStatusListener.updateLog("Unsupported controller\n");
                brivotecBLEStatusListener.setReadTempTaskResponse(false, "");
            }
        }
    }
}
