/*
 * Asks the controller to refresh its EEPROM in the background and reports only whether it
 * succeeded. doInBackground checks the device info status, selects the operation object for the
 * device type in BrivotecDeviceAccess, and calls refreshEEPROM while the listener's refresh flag
 * is set. The Void half of the returned pair carries nothing, so onPostExecute decides success
 * from the status alone.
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
 * Task used for EEPROM refresh.
 *
 * @see AsyncTask
 */
public class RefreshEEPROMTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    /**
     * Remains null unless the device type is 0, 1, 2 or 3.
     */
    private IBrivotecDeviceOperation operation;
    /**
     * Never reassigned after the constructor. A null listener makes both doInBackground and
     * onPostExecute do nothing.
     */
    private BrivotecBLEStatusListener brivotecBLEStatusListener = null;

    /**
     * Create a new RefreshEEPROMTask instance.
     *
     * @param listener The {@link BrivotecBLEStatusListener} instance
     */
    public RefreshEEPROMTask(BrivotecBLEStatusListener listener) {
        brivotecBLEStatusListener = listener;
    }

    @Override
    protected Pair<Integer, Void> doInBackground(Void... params) {
        if (brivotecBLEStatusListener == null)
            return null;

        BrivotecDeviceAccess brivotecDeviceAccess = brivotecBLEStatusListener.getBrivotecDeviceAccess();
        Pair<Integer, Void> result;
        try {
            Pair<Integer, ?> resp = brivotecBLEStatusListener.getDevice().getDeviceInfo();
            // A 1073 status aborts before an operation is chosen.
            if (resp.first == 1073) {
                return null;
            }
            // Types 2 and 3 share BrivotecIJM, while 0 and 1 get their own classes.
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
        // Retries after each InterruptedException while isRefreshEEPROM() stays true, and returns
        // the first completed call's pair.
        while (brivotecBLEStatusListener.isRefreshEEPROM()) {
            try {
                result = operation.refreshEEPROM(brivotecBLEStatusListener.getDevice(), 5000);
                return result;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, Void> result) {
        super.onPostExecute(result);
        if (brivotecBLEStatusListener != null) {
            if (result != null) {
                // Status 1020 is the only value reported as success.
                if (result.first == 1020) {
                    brivotecBLEStatusListener.setRefreshEEPROMTaskResponse(true);
                } else {
                    brivotecBLEStatusListener.setRefreshEEPROMTaskResponse(false);
                }
            } else {
                // A null result, from any early exit, is reported as failure with no log message.
                brivotecBLEStatusListener.setRefreshEEPROMTaskResponse(false);
            }
        }
    }
}
