/*
 * Reads the controller's timestamp in the background and passes it to the listener as a long. The
 * device info status and the device type from BrivotecDeviceAccess decide which operation object,
 * if any, serves the request. getTimestamp is then called while the listener's read-timestamp flag
 * is set, and onPostExecute reports the result through setReadTimestampTaskResponse.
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
 * Task used for reading the timestamp.
 *
 * @see AsyncTask
 */
public class ReadTimestampTask extends AsyncTask<Void, Void, Pair<Integer, Integer>> {

    /**
     * Chosen per device type in doInBackground, and left null for any other type.
     */
    private IBrivotecDeviceOperation operation;

    private BrivotecBLEStatusListener brivotecBLEStatusListener;

    /**
     * Create a new ReadTimestampTask instance.
     *
     * @param listener The {@link BrivotecBLEStatusListener} instance
     */
    public ReadTimestampTask(BrivotecBLEStatusListener listener) {
        brivotecBLEStatusListener = listener;
    }

    @Override
    protected Pair<Integer, Integer> doInBackground(Void... params) {
        if (brivotecBLEStatusListener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = brivotecBLEStatusListener.getBrivotecDeviceAccess();
        Pair<Integer, Integer> result;
        try {
            Pair<Integer, ?> resp = brivotecBLEStatusListener.getDevice().getDeviceInfo();
            // A 1073 status returns null before the device type is examined.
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
            // An interruption during the device info query ends the task rather than retrying.
            e.printStackTrace();
            return null;
        }
        if (operation == null)
            return null;
        // Repeats the call after an InterruptedException while isReadTimestamp() is true, and
        // returns the first completed pair.
        while (brivotecBLEStatusListener.isReadTimestamp()) {
            try {
                result = operation.getTimestamp(brivotecBLEStatusListener.getDevice(), 5000);
                return result;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, Integer> result) {
        super.onPostExecute(result);
        if (brivotecBLEStatusListener != null) {
            if (result != null) {
                // Status 500 means success. The integer is multiplied by 1000 as a long, so a
                // value of 3,000,000 gives 3,000,000,000, which lies beyond the int range.
                if (result.first == 500) {
                    brivotecBLEStatusListener.setReadTimestampTaskResponse(true, result.second * 1000L);
                } else {
                    brivotecBLEStatusListener.setReadTimestampTaskResponse(false, 0);
                }
            } else {
                // Unlike the setpoint and temperature tasks, a null result here writes nothing to
                // the log.
                brivotecBLEStatusListener.setReadTimestampTaskResponse(false, 0);
            }
        }
    }
}
