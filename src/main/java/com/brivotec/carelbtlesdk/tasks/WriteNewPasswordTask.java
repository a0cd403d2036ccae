/*
 * Sends a new password to the listener's device in the background and reports success through the
 * listener. Unlike the read tasks, it calls setNewPassword on that device directly, with no device
 * info check or device-type selection.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.os.AsyncTask;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;

/**
 * Task used for writing new password.
 *
 * @see AsyncTask
 */
public class WriteNewPasswordTask extends AsyncTask<Void, Void, Pair<Integer, Void>> {

    private BrivotecBLEStatusListener brivotecBLEStatusListener;
    private String newPassword = "";

    /**
     * Create a new WriteNewPasswordTask instance.
     *
     * @param listener The {@link BrivotecBLEStatusListener} instance
     * @param password The password
     */
    public WriteNewPasswordTask(BrivotecBLEStatusListener listener, String password) {
        brivotecBLEStatusListener = listener;
        // Overwrites the empty default with whatever is passed, null included.
        newPassword = password;
    }

    @Override
    protected Pair<Integer, Void> doInBackground(Void... params) {
        if (brivotecBLEStatusListener == null)
            return null;

        Pair<Integer, Void> result;
        // Interrupted attempts are retried while isWriteNewPassword() stays true, and a flag that
        // is false on entry returns null.
        while (brivotecBLEStatusListener.isWriteNewPassword()) {
            try {
                result = brivotecBLEStatusListener.getDevice().setNewPassword(newPassword, 5000L);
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
                // Status 1050 alone counts as success; null and every other status report failure.
                if (result.first == 1050)
                    brivotecBLEStatusListener.setWriteNewPasswordTaskResponse(true);
                else
                    brivotecBLEStatusListener.setWriteNewPasswordTaskResponse(false);
            } else {
                brivotecBLEStatusListener.setWriteNewPasswordTaskResponse(false);
            }
        }
    }
}
