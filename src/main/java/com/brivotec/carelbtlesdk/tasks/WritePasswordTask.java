/*
 * Sends a password to the listener's device in the background and reports success through the
 * listener. setPassword is called on that device directly, with no device info check or
 * device-type selection.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

/**
 * Task used for writing password.
 *
 * @see AsyncTask
 */
public class WritePasswordTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    private BrivotecBLEStatusListener brivotecBLEStatusListener;
    private String password = "";

    /**
     * Create a new WritePasswordTask instance.
     *
     * @param listener The {@link BrivotecBLEStatusListener} instance
     * @param pwd The password
     */
    public WritePasswordTask(BrivotecBLEStatusListener listener, String pwd) {
        brivotecBLEStatusListener = listener;
        // Replaces the empty default with the given value, null included.
        password = pwd;
    }

    @Override
    protected Pair<Integer, Void> doInBackground(Void... params) {
        if (brivotecBLEStatusListener == null)
            return null;

        Pair<Integer, Void> result;
        // Makes a single attempt only if isWritePassword() is true. Any exception, not just an
        // interruption, ends the task with null.
        if (brivotecBLEStatusListener.isWritePassword()) {
            try {
                result = brivotecBLEStatusListener.getDevice().setPassword(password, 5000L);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Pair<Integer, Void> result) {
        super.onPostExecute(result);
        if (brivotecBLEStatusListener != null) {
            if (result != null) {
                // Only status 1040 counts as success, and a null result is reported as failure
                // too.
                if (result.first == 1040)
                    brivotecBLEStatusListener.setWritePasswordTaskResponse(true);
                else
                    brivotecBLEStatusListener.setWritePasswordTaskResponse(false);
            } else {
                brivotecBLEStatusListener.setWritePasswordTaskResponse(false);
            }
        }
    }
}
